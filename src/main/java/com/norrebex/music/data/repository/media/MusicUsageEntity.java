/*
 * Plain data holder for one music_usage row. Each field matches the column of the same name.
 */
package com.norrebex.music.data.repository.media;

public class MusicUsageEntity {
    /**
     * An id of 0 means no id yet: the insert statement turns 0 into NULL, so the database assigns
     * one.
     */
    private long id;

    private String name;

    private String attrs;

    private int type;

    private int seqno;

    /**
     * Stored as INTEGER 1 or 0 in the database.
     */
    private boolean defaultType;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeqno() {
        return seqno;
    }

    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    public void setDefaultType(boolean defaultType) {
        this.defaultType = defaultType;
    }

}
