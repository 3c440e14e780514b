/*
 * Reply to getprefer; the app reads only the BaseResponse part.
 */
package com.garvirel.core.model;

import java.io.Serializable;

public class PreferResponse extends BaseResponse implements Serializable {
}
