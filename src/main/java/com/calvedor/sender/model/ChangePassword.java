package com.calvedor.sender.model;

/**
 * Payload of ChangePasswordResp; no field of it is read.
 */
public class ChangePassword {
}
