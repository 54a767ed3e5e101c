package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private int index;
    private int count;
    private Object value;

    public int b() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int a() {
        return index;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
