package com.calvedor.sender.model;

/**
 * Placeholder handed to AlipayTool; the signed order info itself comes from AlipayResp.
 */
public class AliPayConfig {
}
