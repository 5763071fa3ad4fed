/*
 * Stand-in for the UMeng self-update SDK, which no registry serves: a found update. The stand-in never
 * finds one, so nothing makes this.
 */
package com.umeng.update;

public class UpdateResponse {
}
