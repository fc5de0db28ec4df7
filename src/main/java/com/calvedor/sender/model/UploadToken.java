/*
 * Groups an upload token, a user oid and a picture URL prefix as public strings.
 */
package com.calvedor.sender.model;

public class UploadToken {
    public String uploadToken;
    public String userOid;
    public String picUrlPrefix;
}
