/*
 * Serializable holder of three private strings named big, middle and small.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class Ill implements Serializable{
    private String big;
    private String middle;
    private String small;
}
