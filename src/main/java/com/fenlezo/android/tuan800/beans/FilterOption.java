/*
 * Serializable name, id and parent id for one filter choice, plus a label name.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class FilterOption implements Serializable{
    public String name;
    public int id;
    public int parentId;
    public String label_name;
    

}
