/*
 * One entry of the getmyreference list carried by GetMyReferResponse; the app reads no fields of it.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class ReferSummary implements Serializable {
}
