/*
 * Maps one location row of EP_LOC onto a plain bean: a numeric key, a location id, the owning
 * organization's id, a name and a time stamp, each read and written through its own getter and
 * setter.
 */
package com.epb.pst.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/** Test entity of a location, a row of EP_LOC. */
@Table(name = "EP_LOC")
public class EpLoc implements Serializable {

    /**
     * Stays null until the row is saved, so CascadeDetailTest waits for a non-null key to know
     * that a new child was inserted.
     */
    @Id
    @Column(name = "REC_KEY")
    private BigDecimal recKey;

    @Column(name = "LOC_ID")
    private String locId;

    /**
     * Links a location to its organization, and is the reference column that OrgCascade filters
     * children by and fills in for a new child.
     */
    @Column(name = "ORG_ID")
    private String orgId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "TIME_STAMP")
    private Date timeStamp;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
