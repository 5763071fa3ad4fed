/*
 * Fetches a URL with a plain GET and returns the response body decoded as UTF-8, with its lines
 * joined and the line breaks dropped. Any failure, including a connect timeout of 3 s or a read
 * timeout of 20 s, is printed and yields an empty string. The connection is disconnected in every
 * case.
 */
package com.lz.magazine.upload;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络功能类 2String|2Json ...
 * @file WebUtil.java
 */
public class WebUtil {

    /**
     * 通过一个HttpUrl请求 获取响应数据(String Like json)
     * @param url 请求地址
     * @return 获取的数据(String Like json)
     */
    public static String getContentByUrl(String url) {
        String content = "";
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(20000);
            BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "UTF-8")); //读取数据流
            StringBuffer sb = new StringBuffer("");
            String temp;
            // Runs until readLine returns null at end of stream; readLine strips line terminators,
            // so a multi-line body comes back as one line.
            for (boolean i = true; i; ) {
                temp = bReader.readLine(); //按行读取
                if (temp != null) {
                    sb.append(temp);
                } else {
                    i = false;
                }
            }
            content = sb.toString();
    } catch (Exception e) {
            e.printStackTrace();
    } finally {
            if (con != null) {
                con.disconnect(); //关闭连接
            }
        }
        return content;
    }
}
