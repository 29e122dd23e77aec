/*
 * Reports whether the build's channel string resource equals the literal checked below, compared
 * case-sensitively.
 */
package com.melsavio.filemanager.util;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;

public class ChannelUtils {


    public static boolean isLenovoChannel(){
        //判断当前渠道
        boolean isLenovo = false;
        String channel = FileManagerApplication.getInstance().getString(R.string.umeng_channel);
        if(channel.equals("lenovo")){
            isLenovo = true;
        }
        return isLenovo;
    }
}
