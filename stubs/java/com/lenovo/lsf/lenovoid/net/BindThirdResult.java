// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.net;

import java.util.List;

public class BindThirdResult {
    public String error;
    public List<String> thirdList;
}
