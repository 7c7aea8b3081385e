/*
 * Signs request parameters. They are sorted by key and joined as name=value pairs with &, then
 * &key= and the key are appended. The result is hashed with EncryptHelper.md5 and uppercased; sign
 * prefixes it with &sign=.
 */
package com.dralatro.tutor.helper;

import java.util.Iterator;
import java.util.Map;

public class SignKeyHelper {

    /**
     * sign参数值生成，返回&sign=xx
     */
    public static String sign(Map<String,String> paramMap,String key) {

        if(paramMap == null || paramMap.isEmpty()){
            return null;
        }

        String signValue = getSignValue(paramMap,key);

        return "&sign=" + signValue;
    }

    /**
     * sign参数值生成 返回大写的md5摘要
     */
    public static String getSignValue(Map<String,String> paramMap,String key){
        // Example: {b=2, a=1} with key k hashes the string a=1&b=2&key=k. A null or empty map, or
        // a null digest, gives null.
        if(paramMap == null || paramMap.isEmpty()){
            return null;
        }

        Map<String,String> sortedParamMap = new SortMapHelper<String>().sortMapByKey(paramMap);

        StringBuilder paramStr = new StringBuilder();

        for(Iterator<String> iter = sortedParamMap.keySet().iterator();iter.hasNext();){
            String name = iter.next();

            paramStr.append(name).append("=").append(sortedParamMap.get(name));
            if(iter.hasNext()){
                paramStr.append("&");
            }
        }

        String strResult = paramStr.toString() + "&key=" + key;

        String md5Str = EncryptHelper.md5(strResult);
        if(md5Str == null){
            return null;
        }
        md5Str = md5Str.toUpperCase();

        return md5Str;
    }


}
