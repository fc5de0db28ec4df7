/*
 * Holds one bag code with a display flag and a memo. Equality and hashing use only the bag code,
 * so collections treat entries with the same code as duplicates whatever their flag or memo.
 */
package com.calvedor.sender.model;

public class UploadTagno {
    public UploadTagno() {

    }

    public UploadTagno(String bagCode) {
        this.bagCode = bagCode;
    }

    String bagCode;

    boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    String memo;

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadTagno)) return false;

        UploadTagno that = (UploadTagno) o;

        // Two null bag codes count as equal; a null code and a non-null code do not.
        if (getBagCode() != null ? !getBagCode().equals(that.getBagCode()) : that.getBagCode() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getBagCode() != null ? getBagCode().hashCode() : 0;
    }
}
