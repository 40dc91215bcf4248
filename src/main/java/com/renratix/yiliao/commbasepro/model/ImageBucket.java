package com.renratix.yiliao.commbasepro.model;

import java.util.List;

/**
 * Plain holder for a named group of images, with its count and a selected flag.
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public boolean selected = false;
    public List<ImageItem> imageList;
}
