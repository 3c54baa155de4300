package com.cyvolia.utrac.buyer.entities;

import java.util.Date;

/**
 * Common base of the order kinds shown in one list: each has a creation date.
 */
public abstract class GenericOrder {

    private Date createdDate;

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
