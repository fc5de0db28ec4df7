/*
 * Wraps a list of UploadTagno entries that is stored by reference, not copied; the no-argument
 * constructor leaves the list null.
 */
package com.calvedor.sender.model;

import java.util.List;

public class UploadTagnos {
    List<UploadTagno> tags;

    public List<UploadTagno> getTags() {
        return tags;
    }

    public void setTags(List<UploadTagno> tags) {
        this.tags = tags;
    }

    public UploadTagnos(List<UploadTagno> tags) {

        this.tags = tags;
    }

    public UploadTagnos() {
        this.tags = tags;
    }
}
