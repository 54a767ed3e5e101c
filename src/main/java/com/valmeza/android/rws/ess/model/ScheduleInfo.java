package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ScheduleInfo implements Serializable {
}
