/*
 * Wraps a list of UploadTagno entries in a tags field that stays null until set.
 */
package com.calvedor.sender.model;

import java.util.List;

public class OrderTags {
	private List<UploadTagno> tags;

	public List<UploadTagno> getTags() {
		return tags;
	}

	public void setTags(List<UploadTagno> tags) {
		this.tags = tags;
	}

}
