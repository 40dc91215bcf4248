/*
 * Keeps upload type codes as string fields on one shared, lazily created instance; for example,
 * getInstane().HeadAvator reads "1".
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class UploadType implements Serializable {
    static UploadType instance;
    public String HeadAvator = "1";
    public String BackgroundHMap = "2";
    public String DynamicraphG = "3";

    public static UploadType getInstane() {
         if(instance == null) {
             instance = new UploadType();
         }
        return instance;
    }
}
