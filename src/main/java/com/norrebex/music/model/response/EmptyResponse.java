/*
 * Fieldless type for replies whose body content is not read.
 */
package com.norrebex.music.model.response;

public class EmptyResponse {
}
