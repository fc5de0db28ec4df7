/*
 * Carries only a public headPortraitUrl string, read and written directly with no accessors.
 */
package com.calvedor.sender.model;

public class UpdateUser {
    public String headPortraitUrl;
}
