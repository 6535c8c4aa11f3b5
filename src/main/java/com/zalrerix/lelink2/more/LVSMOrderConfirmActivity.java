/*
 * Drives the order confirmation screen: it shows an order passed in by Intent extras, lets the
 * user pick a delivery address and invoice details, validates them, and starts a WeChat Pay or
 * Alipay payment. The methods share state through the fields and apiHandler. onCreate reads the
 * extras, setUIHandler looks up the views and fills them, and setApiHandler installs the handler
 * that receives every server reply. A submit click runs initViews, which sends a payment request
 * tagged with a message code, and apiHandler routes each reply by that code to
 * handleWeChatPayResult, handleAlipayResult or handleAddressResult. Address and invoice screens
 * return their choices through onActivityResult, which overwrites the same fields that initViews
 * later validates and sends.
 */
package com.zalrerix.lelink2.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.activity.EditInvoiceActivity;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.AlipaySubmit;
import com.zalrerix.lelink2.api.BindAddress;
import com.zalrerix.lelink2.api.CreateWxbuyPay;
import com.zalrerix.lelink2.api.CreateWxpayPay;
import com.zalrerix.lelink2.api.GetAddress;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.login.LVWebViewActivity;
import com.zalrerix.lelink2.util.CommonUtils;
import com.zalrerix.lelink2.util.DeviceIdUtil;
import com.zalrerix.lelink2.util.LVAppUtil;
import com.zalrerix.lelink2.util.ToastUtil;
import com.zalrerix.lelink2.util.Validators;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen for two kinds of order: package orders, where orderType is 1, and retail
 * orders, where it is any other value. The address and invoice fields are filled from the starting
 * Intent, from the server's address list or from the screens opened for results, and initViews
 * reads them at submit time.
 */
public class LVSMOrderConfirmActivity extends BaseSecondaryActivity {

  /**
   * Disabled after initViews sends a payment request, so a second tap cannot send a duplicate.
   * handleWeChatPayResult, handleAlipayResult and onResume enable it again.
   */
  private Button submitBtn;
  private String orderNo; // 订单号
  private String epackName; // 名称
  private String buyNum; // 购买数量
  private String totalPrice; // 总价
  private PayReq payReq;
  /**
   * Taken from the "type" extra. Most branches test orderType == 1 and treat any other value as
   * retail, but sendPayRequest tests for 2 explicitly.
   */
  private int orderType = 1;// 1表示套餐，2表示零售
  private LinearLayout addrLayout, productInfoLayout, payModeLayout, useInstructionsLayout;
  private TextView orderNoTv, productNameTv, buyNumTv, totalTv;

  // 收货地址布局
  private LinearLayout addAddrLayout, curAddrLayout;
  private TextView consigneeTv, phoneTv, addrTv;

  // 收货地址
  private String addressId = "";

  // 收货地址是否填写完整
  private TextView addrIncompleteTv;

  // 发票布局
  private LinearLayout invoiceStateLayout;
  // 发票状态
  private TextView invoiceStateTv;
  /**
   * Always compared as a string code. onCreate replaces a missing or empty extra with "0", so the
   * equals calls in initViews do not start from null.
   */
  private String invoiceType; // 0:不开发票，1：普通发票(个人), 2:专用发票, 3:普通发票(单位)
  private String invoiceTitle; // 发票抬头
  private String invoiceOtherInfo;// 其他信息
  private String companyName;// 公司名称
  // 公司地址
  private String companyAddress;
  // 公司电话号码
  private String companyTel;
  // 公司税号
  private String taxNo;
  // 公司开户银行
  private String bankName;
  // 公司开户银行帐号
  private String bankAccount;


  /**
   * Read from the starting Intent and only forwarded to EditInvoiceActivity, so that screen gets
   * back the context it was opened from.
   */
  private boolean isFromOrder;

  /**
   * The three request codes tell onActivityResult which screen returned: the add-address form, the
   * address picker or the invoice editor.
   */
  private final int REQUEST_ADD_ADDR = 1000;// 添加收货地址
  private final int REQUEST_SELECT_ADDR = 2000;// 选择收货地址
  private final int REQUEST_INVOICE = 3000;// 选择发票

  /**
   * The current delivery address, shown in consigneeTv, phoneTv and addrTv. consigneeArea is also
   * what the completeness check splits on spaces.
   */
  private String consigneeName, consigneeTell, consigneeArea, consigneeAddr;

  private TextView payTypeTv;// 支付方式

  /**
   * Parsed from the "pay_way" string extra in onCreate. It decides which text setUIHandler shows
   * and which request initViews builds.
   */
  private int payWay = 1;// 支付方式（1：微信支付，2：支付宝支付）

  private TextView useInstructionsTv;// 云录像使用说明

  /**
   * Reads every order, invoice, payment and address extra before setUIHandler runs, because
   * setUIHandler writes orderNo, epackName, buyNum and totalPrice into the views. After that the
   * views exist, so the invoice label and address can be set. If no usable address id was passed,
   * it asks the server for the address list instead.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    orderType = getIntent().getIntExtra("type", 1);
    orderNo = getIntent().getStringExtra("order_no");
    // Copies the order number into a static field on ApiConfig, which is shared with any other
    // code that reads that field.
    ApiConfig.extra = orderNo;
    epackName = getIntent().getStringExtra("epack_name");
    buyNum = getIntent().getStringExtra("order_num");
    totalPrice = getIntent().getStringExtra("total_price");

    invoiceType = getIntent().getStringExtra("invoice_type");
    if (TextUtils.isEmpty(invoiceType)) {
      invoiceType = "0";
    }

    // For a special invoice ("2") the title extra is the company name. For a unit plain invoice
    // ("3") the same title extra is the invoice title, and "invoice_no" supplies the other-info
    // field.
    if (invoiceType.equals("2")) {
      companyName = getIntent().getStringExtra("invoice_title");
    } else if (invoiceType.equals("3")) {
      invoiceTitle = getIntent().getStringExtra("invoice_title");
      invoiceOtherInfo = getIntent().getStringExtra("invoice_no");
    }
    isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
    companyAddress = getIntent().getStringExtra("invoice_corpaddress");
    companyTel = getIntent().getStringExtra("invoice_tel");
    // Reads "invoice_no" again for the tax number whatever the invoice type, so with type "3"
    // taxNo and invoiceOtherInfo start out as the same string.
    taxNo = getIntent().getStringExtra("invoice_no");
    bankName = getIntent().getStringExtra("invoice_bank");
    bankAccount = getIntent().getStringExtra("invoice_bankaccount");

    if (TextUtils.isEmpty(getIntent().getStringExtra("pay_way"))) {
      payWay = 1;
    } else {
      // A non-numeric "pay_way" makes Integer.parseInt throw NumberFormatException here, during
      // onCreate.
      payWay = Integer.parseInt(getIntent().getStringExtra("pay_way"));
    }

    // setUIHandler must run first: it assigns invoiceStateTv, addAddrLayout, consigneeTv and the
    // other views used below, and setApiHandler must run before initTitleSwitch sends a request
    // that replies to apiHandler.
    setUIHandler();
    setApiHandler();

    applyCurrentTheme();

    // Only a type that is not empty and not "null" gets a label. An unrecognised code such as "5"
    // leaves the layout's default text in place.
    if (invoiceType == null || invoiceType.equals("") || invoiceType.equals("null")) {
      invoiceType = "0";
    } else {
      if (invoiceType.equals("0")) {
        invoiceStateTv.setText("不开发票");
      } else if (invoiceType.equals("1")) {
        invoiceStateTv.setText("普通发票(个人)");
      } else if (invoiceType.equals("3")) {
        invoiceStateTv.setText("普通发票(单位)");
      } else if (invoiceType.equals("2")) {
        invoiceStateTv.setText("专用发票");
      }
    }

    // One PayReq is created per screen and reused. handleWeChatPayResult overwrites all of its
    // fields before each sendReq.
    payReq = new PayReq();

    // Overwrites the "" default. If the extra is missing, addressId becomes null, and the
    // isNullOrEmptyText check below decides whether to fetch addresses.
    addressId = getIntent().getStringExtra("address_id");// 收货地址id

    // An id of "0" counts as no address, the same as empty, so the screen loads the user's saved
    // addresses from the server.
    if (CommonUtils.isNullOrEmptyText(addressId) || addressId.equals("0")) {
      // 初始化收货地址
      initTitleSwitch();
    } else {
      // 填充默认收货地址
      if (orderType != 1) {
        // 显示当前收货地址
        addAddrLayout.setVisibility(View.GONE);
        // Package orders keep the whole address section hidden, because setUIHandler sets
        // addrLayout to GONE when orderType is 1, so only retail orders switch to the
        // current-address view here.
        curAddrLayout.setVisibility(View.VISIBLE);
      }
      consigneeName = getIntent().getStringExtra("address_name");// 收货人
      consigneeTell = getIntent().getStringExtra("address_tell");// 收货联系电话
      consigneeArea = getIntent().getStringExtra("address_area");// 收货地市
      consigneeAddr = getIntent().getStringExtra("address");// 收货区域地址
      consigneeTv.setText(consigneeName);
      phoneTv.setText(consigneeTell);
      addrTv.setText(consigneeArea + consigneeAddr);

      // 地址信息中的省市区缺少一块时提示补全
      boolean complete = true;
      // The area must hold more than three space-separated parts to count as complete. For
      // example, "A B C" splits into 3 parts and shows the incomplete hint, while "A B C D" splits
      // into 4 parts and hides it.
      if (!TextUtils.isEmpty(consigneeArea)) {
        String areaName[] = consigneeArea.trim().split(" ");
        if (areaName.length > 3) {
          complete = true;
        } else {
          complete = false;
        }
      } else {
        complete = false;
      }

      if (complete) {
        addrIncompleteTv.setVisibility(View.GONE);
      } else {
        addrIncompleteTv.setVisibility(View.VISIBLE);
      }
    }
    // Registers this screen with the LVAppUtil singleton, which keeps a collection of open
    // activities.
    LVAppUtil.getInstance().addActivity(this);
  }

  /**
   * Supplies the title string resource to BaseSecondaryActivity.
   */
  @Override
  protected int getTitleRes() {
    return R.string.more_sm_orderconfirm;
  }

  /**
   * Supplies the layout that the base class inflates. The findViewById calls in setUIHandler
   * depend on it.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.more_sm_orderconfirm;
  }

  /**
   * Every network request from this screen passes apiHandler to ApiClient along with an
   * HttpResponse2 whose first argument becomes msg.what here. The switch dispatches on that code:
   * 1 is the Alipay result posted by the pay thread, 1083 and 1087 are WeChat order replies, 1086
   * is the address list, and 1104 is the Alipay order string.
   */
  @Override
  protected void setApiHandler() {
    apiHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1: {
            // 支付宝支付结果
            AlipayResult payResult = new AlipayResult((String) msg.obj);
            // AlipayResult turns the raw result string into a status and a memo. Only the status
            // "9000" leads to LVWXAlipayReturnActivity, and any other status shows the memo in a
            // toast.
            payResult.parseResult();
            String resultStatus = payResult.getResultStatus();
            String resultMsg = payResult.getMemo();
            if (TextUtils.equals(resultStatus, "9000")) {
              Intent intent = new Intent(LVSMOrderConfirmActivity.this, LVWXAlipayReturnActivity.class);
              intent.putExtra("result_status", resultStatus);
              startActivity(intent);
            } else {
              Toast.makeText(LVSMOrderConfirmActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
            }
            break;
          }

          // initViews tags every WeChat submission with 1083. Code 1087 runs the same handler.
          case 1083: {
            // 处理支付结果
            handleWeChatPayResult(msg);
            break;
          }
          case 1086: {
            // 处理地址信息
            handleAddressResult(msg);
            break;
          }
          case 1087: {
            // 处理支付结果
            handleWeChatPayResult(msg);
            break;
          }
          // Code 1104 carries the server-signed Alipay order string. It is not yet the payment
          // outcome, which comes back later as code 1.
          case 1104: {
            handleAlipayResult(msg);
            break;
          }
        }
      }
    };
  }

  /**
   * Looks up every view, fills in the order summary from the fields set in onCreate, and wires the
   * click listeners. Package orders show usage instructions instead of the address section, and
   * retail orders show the address section instead.
   */
  @Override
  protected void setUIHandler() {
    useInstructionsLayout = (LinearLayout) findViewById(R.id.use_instructions_lly);
    useInstructionsTv = (TextView) findViewById(R.id.tv_use_instructions);
    useInstructionsTv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        String url = "https://" + "api.example:443/v1".replace("v1", "") + "CloudInstruction.html";
        Intent intent = new Intent(LVSMOrderConfirmActivity.this, LVWebViewActivity.class);
        intent.putExtra("webview_title_name", "云录像使用说明");
        intent.putExtra("webview_url", url);
        startActivity(intent);
      }
    });
    // 收货地址布局
    addrLayout = (LinearLayout) findViewById(R.id.consignees_addr_layout);
    // 产品信息布局
    productInfoLayout = (LinearLayout) findViewById(R.id.product_info_layout);
    // 发票布局
    invoiceStateLayout = (LinearLayout) findViewById(R.id.invoice_state_lly);
    // Hands the invoice editor every invoice field it holds, and for package orders also the
    // address, because in that case the invoice screen is where the address is chosen. The reply
    // comes back as REQUEST_INVOICE.
    invoiceStateLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(LVSMOrderConfirmActivity.this, EditInvoiceActivity.class);
        intent.putExtra("type", orderType);
        intent.putExtra("invoice_type", invoiceType);
        intent.putExtra("address_id", addressId);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("isFromOrder", isFromOrder);
        // The plain-invoice title and other info use "_0" keys, so they do not collide with
        // "invoice_title" and "invoice_no", which carry the company name and tax number.
        intent.putExtra("invoice_title_0", invoiceTitle);
        intent.putExtra("invoice_no_0", invoiceOtherInfo);
        intent.putExtra("invoice_title", companyName);
        intent.putExtra("invoice_corpaddress", companyAddress);
        intent.putExtra("invoice_tel", companyTel);
        intent.putExtra("invoice_no", taxNo);
        intent.putExtra("invoice_bank", bankName);
        intent.putExtra("invoice_bankaccount", bankAccount);

        if (orderType == 1) {
          intent.putExtra("address_name", consigneeName);
          intent.putExtra("address_tell", consigneeTell);
          intent.putExtra("address_area", consigneeArea);
          intent.putExtra("address", consigneeAddr);
        }

        startActivityForResult(intent, REQUEST_INVOICE);

      }
    });
    invoiceStateTv = (TextView) findViewById(R.id.invoice_state_tv);
    // 支付方式布局
    payModeLayout = (LinearLayout) findViewById(R.id.modeofpayment_layout);
    // 订单编号
    orderNoTv = (TextView) findViewById(R.id.tv_epacenum);
    productNameTv = (TextView) findViewById(R.id.tv_productname);
    buyNumTv = (TextView) findViewById(R.id.tv_buynum);
    totalTv = (TextView) findViewById(R.id.tv_totle);
    // Both the product and payment sections are always shown. Only the address and instructions
    // sections depend on orderType.
    productInfoLayout.setVisibility(View.VISIBLE);
    payModeLayout.setVisibility(View.VISIBLE);

    orderNoTv.setText(orderNo);
    productNameTv.setText(epackName);
    buyNumTv.setText(buyNum);
    // totalPrice is shown as received with a yuan suffix. No number formatting is done, so a null
    // extra shows as "null元".
    totalTv.setText(totalPrice + "元");

    // 显示当前收货地址
    consigneeTv = (TextView) findViewById(R.id.consignees);
    phoneTv = (TextView) findViewById(R.id.iv_phone);
    addrTv = (TextView) findViewById(R.id.addr);
    // 地址是否填写完整
    addrIncompleteTv = (TextView) findViewById(R.id.consignees_addr_incomplete);

    // For package orders the address section stays hidden, so any address they have was collected
    // through the invoice editor instead.
    if (orderType == 1) {
      addrLayout.setVisibility(View.GONE);
      useInstructionsLayout.setVisibility(View.VISIBLE);
    } else {
      addrLayout.setVisibility(View.VISIBLE);
      useInstructionsLayout.setVisibility(View.GONE);
    }

    submitBtn = (Button) findViewById(R.id.summit);
    submitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Despite its name, initViews validates the order and submits the payment request.
        initViews();
      }
    });

    // 显示当前收货地址
    curAddrLayout = (LinearLayout) findViewById(R.id.cur_consignees_addr);
    // Tapping the shown address opens the address list, and the chosen entry comes back as
    // REQUEST_SELECT_ADDR.
    curAddrLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(LVSMOrderConfirmActivity.this, LVMoreConsigneeAddrAdminActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_ADDR);
      }
    });

    addAddrLayout = (LinearLayout) findViewById(R.id.add_consignees_addr);
    addAddrLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(LVSMOrderConfirmActivity.this, LVMoreAddOrCompileAddrActivity.class);
        // Type 1 is passed to the add-address form, and the new address comes back as
        // REQUEST_ADD_ADDR.
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_ADD_ADDR);
      }
    });
    // 支付方式
    payTypeTv = (TextView) findViewById(R.id.tv_pay_type);
    // Any payWay other than 1 or 2 shows an empty label, and initViews then sends no payment
    // request for it.
    if (payWay == 1) {
      payTypeTv.setText("微信支付");
    } else if (payWay == 2) {
      payTypeTv.setText("支付宝支付");
    } else {
      payTypeTv.setText("");
    }
  }

  /**
   * Validates the fields for the current order type and invoice type, then sends one payment
   * request. Each check is an else-if chain, so the user sees only the first failure, and nothing
   * is sent until every check passes. Package orders use CreateWxpayPay and retail orders use
   * CreateWxbuyPay for WeChat, while both use AlipaySubmit with orderType passed as a string.
   * WeChat replies come back as 1083 and Alipay replies as 1104.
   */
  private void initViews() {
    if (orderType == 1) {// 套餐用户
      // For a package order, an address is required only when an invoice is requested. Types "1"
      // and "3" share the address check, and the "0" branch at the bottom sends no address at all.
      if (invoiceType.equals("1") || invoiceType.equals("3")) { // 普通发票
        // The literal string "null" is rejected as well as empty and "0", so a null that was
        // turned into text counts as no address.
        if (!TextUtils.isEmpty(addressId) && !addressId.equals("null") && !addressId.equals("0")) {
          if (invoiceType.equals("3")) {// 普通发票(单位) 开票抬头
            // Title rules for a unit plain invoice: not empty, no spaces, at least 2 characters,
            // and no characters that Validators flags as unsafe.
            if (TextUtils.isEmpty(invoiceTitle)) {
              ToastUtil.showMessageDialog(mContext, "发票抬头不能为空");
            } else if (invoiceTitle.contains(" ")) {
              ToastUtil.showMessageDialog(mContext, "发票抬头不能包含空格");
            } else if (invoiceTitle.length() < 2) {
              ToastUtil.showMessageDialog(mContext, "发票抬头不能少于2个字符");
            } else if (Validators.containsUnsafeChars(invoiceTitle.toString())) {
              ToastUtil.showMessageDialog(mContext, "发票抬头不能包含特殊字符");
            }
            // 其它信息
            else if (TextUtils.isEmpty(invoiceOtherInfo)) {
              ToastUtil.showMessageDialog(mContext, "其他信息不能为空");
            } else if (invoiceOtherInfo.contains(" ")) {
              ToastUtil.showMessageDialog(mContext, "其他信息不能包含空格");
            } else if (invoiceOtherInfo.length() < 8) {
              ToastUtil.showMessageDialog(mContext, "其他信息不能少于8个字符");
            } else if (Validators.containsChinese(invoiceOtherInfo)) {
              ToastUtil.showMessageDialog(mContext, "其他信息不能包含中文字符");
            } else if (Validators.containsUnsafeChars(invoiceOtherInfo)) {
              ToastUtil.showMessageDialog(mContext, "其他信息不能包含特殊字符");
            } else {
              if (payWay == 1) {
                // The check returns before the button is disabled, so when WeChat is missing the
                // user can still switch payment method and tap again.
                if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                  ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                  return;
                }
                CreateWxpayPay cwp = new CreateWxpayPay(orderNo, addressId, invoiceType, invoiceTitle, invoiceOtherInfo);
                HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
                ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
              } else if (payWay == 2) {// 支付宝
                AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, invoiceTitle, invoiceOtherInfo);
                HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
                ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
              }
              // Disabled only after the request has been sent. The reply handler or onResume
              // enables it again.
              submitBtn.setClickable(false);
            }
          }
          // 普通发票(个人)
          else {
            if (payWay == 1) {
              if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                return;
              }
              // A personal plain invoice sends the literal title "个人" instead of any stored title.
              CreateWxpayPay cwp = new CreateWxpayPay(orderNo, addressId, invoiceType, "个人");
              HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
              ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
            } else if (payWay == 2) {// 支付宝
              AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, "个人");
              HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
              ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
            }
            submitBtn.setClickable(false);
          }
        } else {
          // An invoice with no valid address id stops here before any of the invoice fields are
          // checked.
          ToastUtil.showMessageDialog(mContext, "请选择发票收货地址");
        }
      }
      // 专用发票
      else if (invoiceType.equals("2")) {
        // A special invoice needs an address as well as complete company details. The checks run
        // in the order: name, address, phone, tax number, bank name, bank account.
        if (!TextUtils.isEmpty(addressId) && !addressId.equals("null") && !addressId.equals("0")) {
          // 公司名称
          if (CommonUtils.isNullOrEmptyText(companyName)) {
            ToastUtil.showMessageDialog(mContext, "公司名称不能为空");
          } else if (companyName.length() < 2) {
            ToastUtil.showMessageDialog(mContext, "公司名称不能少于2个字符");
          } else if (Validators.containsUnsafeChars(companyName)) {
            ToastUtil.showMessageDialog(mContext, "公司名称不能包含特殊字符");
          }
          // 公司地址
          else if (CommonUtils.isNullOrEmptyText(companyAddress)) {
            ToastUtil.showMessageDialog(mContext, "公司地址不能为空");
          } else if (companyAddress.length() < 2) {
            ToastUtil.showMessageDialog(mContext, "公司地址不能少于2个字符");
          }
          // 注册电话
          else if (CommonUtils.isNullOrEmptyText(companyTel) || companyTel.length() < 6) {
            // The phone number must have at least 6 characters, so a 5-character number gets this
            // message before the space and character checks run.
            ToastUtil.showMessageDialog(mContext, "注册电话信息不完整");
          } else if (companyTel.contains(" ")) {
            ToastUtil.showMessageDialog(mContext, "注册电话不能包含空格");
          } else if (Validators.containsUnsafeChars(companyTel)) {
            ToastUtil.showMessageDialog(mContext, "注册电话不能包含特殊字符");
          } else if (Validators.containsChinese(companyTel)) {
            ToastUtil.showMessageDialog(mContext, "注册电话不能包含中文字符");
          }
          // 税号
          else if (TextUtils.isEmpty(taxNo) || taxNo.length() <= 10) {
            // The tax number must be longer than 10 characters: a 10-character value fails and an
            // 11-character value moves on to the space, unsafe-character and Chinese checks.
            ToastUtil.showMessageDialog(mContext, "税号信息不完整");
          } else if (taxNo.contains(" ")) {
            ToastUtil.showMessageDialog(mContext, "税号不能包含空格");
          } else if (Validators.containsUnsafeChars(taxNo)) {
            ToastUtil.showMessageDialog(mContext, "税号不能包含特殊字符");
          } else if (Validators.containsChinese(taxNo)) {
            ToastUtil.showMessageDialog(mContext, "税号不能包含中文字符");
          }
          // 开户银行名称
          else if (CommonUtils.isNullOrEmptyText(bankName)) {
            ToastUtil.showMessageDialog(mContext, "开户银行名称不能为空");
          } else if (bankName.length() < 2) {
            ToastUtil.showMessageDialog(mContext, "开户银行名称不能少于2个字符");
          } else if (Validators.containsUnsafeChars(bankName)) {
            ToastUtil.showMessageDialog(mContext, "开户银行名称不能包含特殊字符");
          }
          // 开户银行账号
          else if (TextUtils.isEmpty(bankAccount)) {
            ToastUtil.showMessageDialog(mContext, "银行帐号不能为空");
          } else if (!TextUtils.isDigitsOnly(bankAccount)) {
            // isDigitsOnly is true for an empty string, which is why emptiness is checked
            // separately just above.
            ToastUtil.showMessageDialog(mContext, "银行帐号必须全是数字");
          } else {
            if (payWay == 1) {
              if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                return;
              }
              CreateWxpayPay cwp = new CreateWxpayPay(orderNo, addressId, invoiceType, companyName, companyAddress, companyTel, taxNo, bankName, bankAccount);
              HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
              ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
            } else if (payWay == 2) {// 支付宝
              AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, companyName, companyAddress, companyTel, taxNo, bankName, bankAccount);
              HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
              ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
            }
            submitBtn.setClickable(false);
          }
        } else {
          ToastUtil.showMessageDialog(mContext, "请选择发票收货地址");
        }
      }
      // 不开发票
      else {
        // With no invoice, a package order needs no address: WeChat gets only the order number,
        // and Alipay gets empty strings for the address, invoice type and title.
        if (payWay == 1) {
          if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
            ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
            return;
          }
          CreateWxpayPay cwp = new CreateWxpayPay(orderNo);
          HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
          ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
        } else if (payWay == 2) {// 支付宝
          AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), "", "", "");
          HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
          ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
        }
        // The retail branch below first requires a valid address id, and then requires that the
        // incomplete-address hint is not showing. This is the same more-than-three-parts area rule
        // used in onCreate and onActivityResult.
        submitBtn.setClickable(false);
      }
    } else {// 零售用户
      // 判断是否选择收货地址
      if (!TextUtils.isEmpty(addressId) && !addressId.equals("null") && !addressId.equals("0")) {
        // 判断收货地址是否补全
        if (addrIncompleteTv == null || addrIncompleteTv.getVisibility() != View.VISIBLE) {
          // 判断是否开发票
          if (invoiceType.equals("1") || invoiceType.equals("3")) {// 普通发票
            // Retail plain invoices apply the same title and other-info rules as package orders,
            // but the WeChat request is built with CreateWxbuyPay.
            if (invoiceType.equals("3")) {// 普通发票(单位) 开票抬头
              if (TextUtils.isEmpty(invoiceTitle)) {
                ToastUtil.showMessageDialog(mContext, "发票抬头不能为空");
              } else if (invoiceTitle.contains(" ")) {
                ToastUtil.showMessageDialog(mContext, "发票抬头不能包含空格");
              } else if (invoiceTitle.length() < 2) {
                ToastUtil.showMessageDialog(mContext, "发票抬头不能少于2个字符");
              } else if (Validators.containsUnsafeChars(invoiceTitle)) {
                ToastUtil.showMessageDialog(mContext, "发票抬头不能包含特殊字符");
              }
              // 其它信息
              else if (TextUtils.isEmpty(invoiceOtherInfo)) {
                ToastUtil.showMessageDialog(mContext, "其他信息不能为空");
              } else if (invoiceOtherInfo.contains(" ")) {
                ToastUtil.showMessageDialog(mContext, "其他信息不能包含空格");
              } else if (invoiceOtherInfo.length() < 8) {
                ToastUtil.showMessageDialog(mContext, "其他信息不能少于8个字符");
              } else if (Validators.containsChinese(invoiceOtherInfo)) {
                ToastUtil.showMessageDialog(mContext, "其他信息不能包含中文字符");
              } else if (Validators.containsUnsafeChars(invoiceOtherInfo)) {
                ToastUtil.showMessageDialog(mContext, "其他信息不能包含特殊字符");
              } else {
                if (payWay == 1) {
                  if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                    ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                    return;
                  }
                  CreateWxbuyPay cwp = new CreateWxbuyPay(orderNo, addressId, invoiceType, invoiceTitle, invoiceOtherInfo);
                  HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
                  // The button is disabled here and again just below. Both calls leave it not
                  // clickable.
                  ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
                  submitBtn.setClickable(false);
                } else if (payWay == 2) {// 支付宝
                  AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, invoiceTitle, invoiceOtherInfo);
                  HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
                  ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
                }
                submitBtn.setClickable(false);
              }
            } else {
              if (payWay == 1) {
                if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                  ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                  return;
                }
                // As with package orders, a personal invoice sends the title "个人".
                CreateWxbuyPay cwp = new CreateWxbuyPay(orderNo, addressId, invoiceType, "个人");
                HttpResponse2 cwpResp = new HttpResponse2(1083, 1);
                ApiClient.sendRequestWithAuth(apiHandler, cwp, cwpResp);
                submitBtn.setClickable(false);
              } else if (payWay == 2) {// 支付宝
                AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, "个人");
                HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
                ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
              }
              submitBtn.setClickable(false);
            }
          }
          // 专票
          else if (invoiceType.equals("2")) {
            // 公司名称
            if (CommonUtils.isNullOrEmptyText(companyName)) {
              ToastUtil.showMessageDialog(mContext, "公司名称不能为空");
            } else if (companyName.length() < 2) {
              ToastUtil.showMessageDialog(mContext, "公司名称不能少于2个字符");
            } else if (Validators.containsUnsafeChars(companyName)) {
              ToastUtil.showMessageDialog(mContext, "公司名称不能包含特殊字符");
            }
            // 公司地址
            else if (CommonUtils.isNullOrEmptyText(companyAddress)) {
              ToastUtil.showMessageDialog(mContext, "公司地址不能为空");
            } else if (companyAddress.length() < 2) {
              ToastUtil.showMessageDialog(mContext, "公司地址不能少于2个字符");
            }
            // 注册电话
            else if (CommonUtils.isNullOrEmptyText(companyTel) || companyTel.length() < 6) {
              ToastUtil.showMessageDialog(mContext, "注册电话信息不完整");
            } else if (companyTel.contains(" ")) {
              ToastUtil.showMessageDialog(mContext, "注册电话不能包含空格");
            } else if (Validators.containsUnsafeChars(companyTel)) {
              ToastUtil.showMessageDialog(mContext, "注册电话不能包含特殊字符");
            } else if (Validators.containsChinese(companyTel)) {
              ToastUtil.showMessageDialog(mContext, "注册电话不能包含中文字符");
            }
            // 税号
            else if (TextUtils.isEmpty(taxNo) || taxNo.length() <= 10) {
              ToastUtil.showMessageDialog(mContext, "税号信息不完整");
            } else if (taxNo.contains(" ")) {
              ToastUtil.showMessageDialog(mContext, "税号不能包含空格");
            } else if (Validators.containsUnsafeChars(taxNo)) {
              ToastUtil.showMessageDialog(mContext, "税号不能包含特殊字符");
            } else if (Validators.containsChinese(taxNo)) {
              ToastUtil.showMessageDialog(mContext, "税号不能包含中文字符");
            }

            // 开户银行名称
            else if (CommonUtils.isNullOrEmptyText(bankName)) {
              ToastUtil.showMessageDialog(mContext, "开户银行名称不能为空");
            } else if (bankName.length() < 2) {
              ToastUtil.showMessageDialog(mContext, "开户银行名称不能少于2个字符");
            } else if (Validators.containsUnsafeChars(bankName)) {
              ToastUtil.showMessageDialog(mContext, "开户银行名称不能包含特殊字符");
            }
            // 开户银行账号
            else if (TextUtils.isEmpty(bankAccount)) {
              ToastUtil.showMessageDialog(mContext, "银行帐号不能为空");
            } else if (!TextUtils.isDigitsOnly(bankAccount)) {
              ToastUtil.showMessageDialog(mContext, "银行帐号必须全是数字");
            } else {

              if (payWay == 1) {
                if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                  ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                  return;
                }
                // Sends all six company fields to the retail WeChat endpoint, in the same order
                // that AlipaySubmit receives them below.
                CreateWxbuyPay crbp = new CreateWxbuyPay(orderNo, addressId, invoiceType, companyName, companyAddress, companyTel, taxNo, bankName, bankAccount);
                HttpResponse2 crbpResp = new HttpResponse2(1083, 1);
                ApiClient.sendRequestWithAuth(apiHandler, crbp, crbpResp);
              } else if (payWay == 2) {// 支付宝
                AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, invoiceType, companyName, companyAddress, companyTel, taxNo, bankName, bankAccount);
                HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
                ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
              }
              submitBtn.setClickable(false);
            }
          } else {// 不开发票
            if (payWay == 1) {
              if (!DeviceIdUtil.isWeChatInstalled(getApplicationContext())) {
                ToastUtil.showMessageDialog(getApplicationContext(), "请安装微信后再试!");
                return;
              }
              // Unlike a package order with no invoice, a retail order always sends its address
              // id, because the goods have to be delivered.
              CreateWxbuyPay crbp = new CreateWxbuyPay(orderNo, addressId);
              HttpResponse2 crbpResp = new HttpResponse2(1083, 1);
              ApiClient.sendRequestWithAuth(apiHandler, crbp, crbpResp);
            } else if (payWay == 2) {// 支付宝
              AlipaySubmit apay = new AlipaySubmit(orderNo, Integer.toString(orderType), addressId, "", "");
              HttpResponse2 cwpResp = new HttpResponse2(1104, 1);
              ApiClient.sendRequestWithAuth(apiHandler, apay, cwpResp);
            }
            submitBtn.setClickable(false);
          }
        } else {
          // Shown while addrIncompleteTv is visible, meaning the area had three or fewer
          // space-separated parts.
          ToastUtil.showMessageDialog(mContext, "请补全收货地址");
        }
      } else {
        // A retail order with no address id, an empty id, "null" or "0" cannot be paid.
        ToastUtil.showMessageDialog(mContext, "请选择收货地址");
      }
    }

  }

  /**
   * Adds nothing to the base implementation. onCreate calls it after the views have been looked
   * up.
   */
  @Override
  protected void applyCurrentTheme() {
    super.applyCurrentTheme();
  }


  /***
   * 请求收货地址列表
   */
  private void initTitleSwitch() {
    // The reply comes back to apiHandler as code 1086 and is handled by handleAddressResult.
    GetAddress gateAddress = new GetAddress();
    HttpResponse2 httpResponse2 = new HttpResponse2(1086, 1);
    ApiClient.sendRequestWithAuth(apiHandler, gateAddress, httpResponse2);
  }



  /**
   * 处理收货地址数据
   * 
   * @param msg
   */
  private void handleAddressResult(Message msg) {
    // Fills the current address from the server's list. It uses the first entry marked is_default
    // "1", or the only entry when the list has exactly one, and otherwise falls back to the first
    // entry. It then updates addressId and the completeness hint, which initViews checks at submit
    // time.
    if (msg.arg1 == 200) {
      // Only arg1 200 together with arg2 2000 carries an address list. With arg1 200 and arg2
      // 2001, retail orders are shown the add-address prompt instead.
      if (msg.arg2 == 2000) {
        HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
        JSONObject jsonObj = httpResponse.getJson();
        JSONObject obj;
        JSONArray jsonArray;
        try {
          // getJSONArray throws JSONException if "data" is missing. The catch below then leaves
          // every address field as it was.
          jsonArray = jsonObj.getJSONArray("data");
          // The current-address view is shown before the array is read. With an empty array,
          // getJSONObject(0) throws, and the view is left showing empty text.
          if (orderType != 1) {
            // 显示当前收货地址
            addAddrLayout.setVisibility(View.GONE);
            curAddrLayout.setVisibility(View.VISIBLE);
          }

          boolean isHaveDefault = false;
          /***
           * 获取默认收货地址
           */
          for (int i = 0; i < jsonArray.length(); i++) {
            obj = jsonArray.getJSONObject(i);
            // A list of one entry is taken even if it is not marked as default, so in that case
            // the fallback below never runs.
            if (obj.optString("is_default").equals("1") || jsonArray.length() == 1) {
              consigneeName = obj.optString("name");// 收货人
              consigneeTell = obj.optString("tell");// 收货联系电话
              consigneeArea = obj.optString("area");// 收货地市
              consigneeAddr = obj.optString("address");// 收货区域地址
              consigneeTv.setText(consigneeName);
              phoneTv.setText(consigneeTell);
              addrTv.setText(consigneeArea + consigneeAddr);
              addressId = obj.optString("id");
              isHaveDefault = true;// 设置成默认了
              break;
            }
          }
          // For example, with three entries and none marked is_default "1", entry 0 becomes the
          // address used for the order.
          if (!isHaveDefault) {
            // 如果都不是默认地址则设第一个为默认地址
            obj = jsonArray.getJSONObject(0);
            consigneeName = obj.optString("name");// 收货人
            consigneeTell = obj.optString("tell");// 收货联系电话
            consigneeArea = obj.optString("area");// 收货地市
            consigneeAddr = obj.optString("address");// 收货区域地址
            consigneeTv.setText(consigneeName);
            phoneTv.setText(consigneeTell);
            addrTv.setText(consigneeArea + consigneeAddr);
            addressId = obj.optString("id");
          }

          // 地址信息中的省市区缺少一块时提示补全
          boolean complete = true;
          // The same rule as in onCreate: the area is complete only when trimming and splitting on
          // single spaces gives more than 3 parts.
          if (!TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length > 3) {
            complete = true;
          } else {
            complete = false;
          }

          if (complete) {
            addrIncompleteTv.setVisibility(View.GONE);
          } else {
            addrIncompleteTv.setVisibility(View.VISIBLE);
          }

        } catch (JSONException e4) {
          e4.printStackTrace();
        }
      } else if (msg.arg2 == 2001) {
        // Package orders ignore this case because their address section is hidden.
        if (orderType != 1) {
          // 显示添加收货地址
          addAddrLayout.setVisibility(View.VISIBLE);
          curAddrLayout.setVisibility(View.GONE);
        }
      } else {
        ToastUtil.showMessageDialog(this, "未知错误！");
      }
    } else {
      ToastUtil.showMessageDialog(this, "读取收货地址失败！");
    }

  }

  /**
   * 处理微信支付下单结果
   * 
   * @param msg
   */
  private void handleWeChatPayResult(Message msg) {
    // Turns the server's prepay data into a PayReq and hands it to the WeChat SDK, which opens the
    // payment app. The button is enabled again in every outcome, including a JSON error.
    if (msg.arg1 == 200 && msg.arg2 == 2000) {
      HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
      JSONObject jsonObj = httpResponse.getJson();
      try {
        // optString returns "" for a missing key, so an absent field produces a request with empty
        // values rather than an exception. Only a missing "data" object throws.
        JSONObject obj = jsonObj.getJSONObject("data");
        String appId = obj.optString("appid");
        // The app id comes from the server reply, not from local configuration, so it must be
        // registered before sendReq is called.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        if (api.registerApp(appId)) {
          payReq.appId = appId;// 微信
          payReq.partnerId = obj.optString("partnerid");// 商户号
          payReq.prepayId = obj.optString("prepayid");// 预支付交易会话号
          payReq.packageValue = obj.optString("package");// 商家数据包
          payReq.nonceStr = obj.optString("noncestr");// 随机串
          payReq.timeStamp = obj.optString("timestamp");// 时间戳
          payReq.sign = obj.optString("paysign");
          // sendReq reports only whether the request was handed to WeChat. The payment outcome
          // does not come back to this method.
          boolean res = api.sendReq(payReq);
          if (!res) {
            ToastUtil.showMessageDialog(this, "微信支付调用失败！");
          }
        } else {
          ToastUtil.showMessageDialog(this, "注册微信appId失败！");
        }
      } catch (JSONException e4) {
        e4.printStackTrace();
      }
    } else {
      // Any reply other than 200 with 2000 is shown using the message ApiConfig derives from msg.
      ToastUtil.showMessageDialog(this, ApiConfig.getResultMessage(msg));
    }
    submitBtn.setClickable(true);
  }

  /**
   * Applies the results from the three screens opened for results, and ignores anything whose
   * resultCode is not RESULT_OK. A new or selected address is shown, checked for completeness and
   * then bound to the order on the server through sendPayRequest. The invoice editor can update
   * the address, the invoice type and its details.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      String str;
      switch (requestCode) {

        case REQUEST_ADD_ADDR:
          if (orderType != 1) {
            // 显示当前收货地址
            addAddrLayout.setVisibility(View.GONE);
            curAddrLayout.setVisibility(View.VISIBLE);
          }
          consigneeName = data.getStringExtra("name");// 收货人
          consigneeTell = data.getStringExtra("tell");// 收货联系电话
          consigneeArea = data.getStringExtra("area");// 收货地市
          consigneeAddr = data.getStringExtra("address");// 收货区域地址
          // Unlike the picker case, this case reads data without a null check and takes the id
          // even if it is empty.
          addressId = data.getStringExtra("id");
          consigneeTv.setText(consigneeName);
          phoneTv.setText(consigneeTell);
          addrTv.setText(consigneeArea + consigneeAddr);

          // 地址信息中的省市区缺少一块时提示补全
          boolean complete = true;
          if (!TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length > 3) {
            complete = true;
          } else {
            complete = false;
          }

          if (complete) {
            addrIncompleteTv.setVisibility(View.GONE);
          } else {
            addrIncompleteTv.setVisibility(View.VISIBLE);
          }

          // Binds the new address to this order on the server straight away, before the user
          // submits payment.
          sendPayRequest(orderType, orderNo, addressId);
          break;

        case REQUEST_SELECT_ADDR:
          if (data != null) {
            str = data.getStringExtra("id");// 选择的收货地址
            // An empty id from the picker changes nothing and does not bind anything.
            if (!TextUtils.isEmpty(str)) {
              if (orderType != 1) {
                // 显示当前收货地址
                addAddrLayout.setVisibility(View.GONE);
                curAddrLayout.setVisibility(View.VISIBLE);
              }
              // 更新收货地址信息
              consigneeName = data.getStringExtra("name");// 收货人
              consigneeTell = data.getStringExtra("tell");// 收货联系电话
              consigneeArea = data.getStringExtra("area");// 收货地市
              consigneeAddr = data.getStringExtra("address");// 收货区域地址
              addressId = str;
              consigneeTv.setText(consigneeName);
              phoneTv.setText(consigneeTell);
              addrTv.setText(consigneeArea + consigneeAddr);

              // 地址信息中的省市区缺少一块时提示补全
              complete = true;
              // complete was declared in the REQUEST_ADD_ADDR case. Switch cases share one scope
              // in Java, so it can be assigned here even when that case did not run.
              if (!TextUtils.isEmpty(consigneeArea) && consigneeArea.trim().split(" ").length > 3) {
                complete = true;
              } else {
                complete = false;
              }

              if (complete) {
                addrIncompleteTv.setVisibility(View.GONE);
              } else {
                addrIncompleteTv.setVisibility(View.VISIBLE);
              }

              sendPayRequest(orderType, orderNo, addressId);
            }
          }
          break;
        case REQUEST_INVOICE:
          if (data != null) {
            // For package orders the invoice editor also chose the address. Each address value
            // replaces the stored one only when it is non-empty, so an empty value keeps the
            // previous one.
            if (orderType == 1) {
              str = data.getStringExtra("id");// 选择的收货地址
              if (!TextUtils.isEmpty(str)) {
                addressId = str;
              }

              str = data.getStringExtra("address_name");// 选择的收货人
              if (!CommonUtils.isNullOrEmptyText(str)) {
                consigneeName = str;
              }

              str = data.getStringExtra("address_tell");// 选择的收货联系电话
              if (!CommonUtils.isNullOrEmptyText(str)) {
                consigneeTell = str;
              }

              str = data.getStringExtra("address_area");// 选择的收货城市
              if (!CommonUtils.isNullOrEmptyText(str)) {
                consigneeArea = str;
              }

              str = data.getStringExtra("address");// 选择的收货地址
              if (!CommonUtils.isNullOrEmptyText(str)) {
                consigneeAddr = str;
              }
            }

            // When the editor reports that only the address changed, the invoice type and details
            // are left exactly as they were.
            if (!data.getBooleanExtra("onlyUpdateAddr", false)) {
              // 选择发票状态
              invoiceType = data.getStringExtra("invoice_type");// 要开发票类型
              // Types "0" and "1" only change the label. Any earlier unit or company details stay
              // in the fields, but the submission branches for those types do not send them.
              if (invoiceType.equals("0")) {
                invoiceStateTv.setText("不开发票");
              } else if (invoiceType.equals("1")) {
                invoiceStateTv.setText("普通发票(个人)");
              } else if (invoiceType.equals("3")) {
                invoiceStateTv.setText("普通发票(单位)");
                // The plain-invoice values come back under the "_0" keys, the same keys that were
                // sent to the editor.
                invoiceTitle = data.getStringExtra("invoice_title_0");
                invoiceOtherInfo = data.getStringExtra("invoice_no_0");
              } else if (invoiceType.equals("2")) {
                invoiceStateTv.setText("专用发票");
                // A special invoice replaces all six company fields, including with null for any
                // key the editor leaves out.
                companyName = data.getStringExtra("invoice_title");

                companyAddress = data.getStringExtra("invoice_corpaddress");
                companyTel = data.getStringExtra("invoice_tel");
                taxNo = data.getStringExtra("invoice_no");
                bankName = data.getStringExtra("invoice_bank");
                bankAccount = data.getStringExtra("invoice_bankaccount");
              }
            }
          }
          break;
      }

    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  // 绑定收货地址
  private void sendPayRequest(int type, String orderNumber, String addrId) {
    // Despite the method's name, it sends a BindAddress request that attaches addrId to the order.
    // Type 2 uses the "wxbuy" kind and every other type uses "wxpay", so package orders fall into
    // the second case.
    BindAddress oreq;
    if (type == 2)// 零售
    {
      oreq = new BindAddress("wxbuy", orderNumber, addrId);
    } else {
      oreq = new BindAddress("wxpay", orderNumber, addrId);
    }

    // The reply is posted to apiHandler with code 10271.
    HttpResponse2 oResp = new HttpResponse2(10271, 1);
    ApiClient.sendRequestWithAuth(apiHandler, oreq, oResp);
  }

  /**
   * The server returns a signed order string in the reply's "msg" field. Paying with it blocks, so
   * PayTask runs on a new thread, and the result is posted back to apiHandler as code 1 for the
   * switch to parse.
   */
  private void handleAlipayResult(Message msg) {
    if (msg.arg1 == 200 && msg.arg2 == 2000) {
      HttpResponse2 httpResponse = (HttpResponse2) msg.obj;
      JSONObject jsonObj = httpResponse.getJson();
      // optString returns "" when "msg" is missing, so PayTask still runs, with an empty order
      // string.
      final String orderInfo = jsonObj.optString("msg");// 订单信息字串
      Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
          PayTask aliPay = new PayTask(LVSMOrderConfirmActivity.this);
          String result = aliPay.pay(orderInfo, true);

          Message resultMsg = new Message();
          // what 1 routes the raw result string to the AlipayResult parsing at the top of the
          // handler.
          resultMsg.what = 1;
          resultMsg.obj = result;
          apiHandler.sendMessage(resultMsg);
        }
      };
      Thread payThread = new Thread(payRunnable);
      payThread.start();
    } else {
      ToastUtil.showMessageDialog(this, ApiConfig.getResultMessage(msg));
    }
    // Enabled again as soon as the payment thread starts, not when the payment finishes.
    submitBtn.setClickable(true);
  }

  /**
   * Returning from the payment app, or from any other screen, makes the submit button clickable
   * again, whatever earlier submission was still in progress.
   */
  @Override
  protected void onResume() {
    if (submitBtn != null) {
      submitBtn.setClickable(true);
    }
    super.onResume();
  }
}
