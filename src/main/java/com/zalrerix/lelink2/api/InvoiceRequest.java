/*
 * Sends a form POST to /wxbuy/invoice on the API host. Each constructor sets the path first,
 * because setPath needs the HttpPost made by the base constructor, and then sends a growing set of
 * invoice fields. The fields are UTF-8 form-encoded in the order they are added. The four
 * overloads differ only in how many String arguments they take, so that count alone decides which
 * fields are sent.
 */
package com.zalrerix.lelink2.api;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class InvoiceRequest extends BasePostRequest {
    /**
     * Minimal form with only order_no, types and invoice_type. For example, order_no A1, types 1
     * and invoice_type 2 encode as order_no=A1&types=1&invoice_type=2.
     */
    public InvoiceRequest(String order_no,
                          String types,
                          String invoice_type) {
        String path = "/wxbuy/invoice";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order_no", order_no));
        nameValuePairs.add(new BasicNameValuePair("types", types));
        nameValuePairs.add(new BasicNameValuePair("invoice_type", invoice_type));
        try {
            // If the UTF-8 charset is rejected, the exception is only printed and the request goes
            // out with no body.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds invoice_title after the three base fields.
     */
    public InvoiceRequest(String order_no,
                          String types,
                          String invoice_type,
                          String invoice_title) {
        String path = "/wxbuy/invoice";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order_no", order_no));
        nameValuePairs.add(new BasicNameValuePair("types", types));
        nameValuePairs.add(new BasicNameValuePair("invoice_type", invoice_type));
        nameValuePairs.add(new BasicNameValuePair("invoice_title", invoice_title));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds invoice_title and then invoice_no after the three base fields.
     */
    public InvoiceRequest(String order_no,
                          String types,
                          String invoice_type,
                          String invoice_title,
                          String invoice_no) {
        String path = "/wxbuy/invoice";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order_no", order_no));
        nameValuePairs.add(new BasicNameValuePair("types", types));
        nameValuePairs.add(new BasicNameValuePair("invoice_type", invoice_type));
        nameValuePairs.add(new BasicNameValuePair("invoice_title", invoice_title));
        nameValuePairs.add(new BasicNameValuePair("invoice_no", invoice_no));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full form, adding company address, telephone and bank details. Every argument is a String,
     * so callers must keep this exact positional order, in which invoice_no sits between
     * invoice_tel and invoice_bank. Swapping two arguments still compiles and sends the values
     * under the wrong field names.
     */
    public InvoiceRequest(String order_no,
                          String types,
                          String invoice_type,
                          String invoice_title,
                          String invoice_corpaddress,
                          String invoice_tel,
                          String invoice_no,
                          String invoice_bank,
                          String invoice_bankaccount) {
        String path = "/wxbuy/invoice";
        setPath(path);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order_no", order_no));
        nameValuePairs.add(new BasicNameValuePair("types", types));
        nameValuePairs.add(new BasicNameValuePair("invoice_type", invoice_type));
        nameValuePairs.add(new BasicNameValuePair("invoice_title", invoice_title));
        nameValuePairs.add(new BasicNameValuePair("invoice_corpaddress", invoice_corpaddress));
        nameValuePairs.add(new BasicNameValuePair("invoice_tel", invoice_tel));
        nameValuePairs.add(new BasicNameValuePair("invoice_no", invoice_no));
        nameValuePairs.add(new BasicNameValuePair("invoice_bank", invoice_bank));
        nameValuePairs.add(new BasicNameValuePair("invoice_bankaccount", invoice_bankaccount));

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            postRequest.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
