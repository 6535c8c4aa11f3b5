// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

public class LoginResult {
    public boolean hasError;
    private String result;
    private String tgt;
    private String tgtTtl;
    private String accountId;

    public void setResult(String result) {
        this.result = result;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public void setTgtTtl(String tgtTtl) {
        this.tgtTtl = tgtTtl;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
