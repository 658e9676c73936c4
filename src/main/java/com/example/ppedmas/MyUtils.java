package com.example.ppedmas;

public class MyUtils {

    //the screens paste each value between single quotes into their SQL, so a value may hold none
    public static String catchQuote(String value)
    {
        if (value.indexOf('\'') >= 0) {
            return "|No quote (') allowed: " + value + "|  ";
        }
        return "";
    }
}
