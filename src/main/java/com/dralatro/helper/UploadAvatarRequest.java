/*
 * Declares UploadAvatarRequest next to Network in the helper package.
 */
package com.dralatro.helper;

public class UploadAvatarRequest {
  }
