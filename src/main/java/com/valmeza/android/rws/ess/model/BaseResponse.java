package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * Common type of every parsed server reply: FieldFactorySelector returns it and callers cast it to
 * the type they asked for.
 */
public class BaseResponse implements Serializable {
}
