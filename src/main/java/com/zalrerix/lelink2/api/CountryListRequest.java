/*
 * GET request for the overseas mobile country-code list; it takes no parameters.
 */
package com.zalrerix.lelink2.api;

public class CountryListRequest extends BaseGetRequest
{
    public CountryListRequest()
    {
        setPath("/user/oversea/mobile/countrycode");
    }
}
