/*
 * Carries a namespace and a patch version as two Strings, both null until set; the patch version
 * is not parsed or compared here.
 */
package com.renratix.yiliao.domain;

import java.io.Serializable;

public class HotFix implements Serializable {
    private String namespace;
    private String patch_version;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPatch_version() {
        return patch_version;
    }

    public void setPatch_version(String patch_version) {
        this.patch_version = patch_version;
    }
}
