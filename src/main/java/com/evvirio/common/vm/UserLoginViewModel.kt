package com.evvirio.common.vm

/**
 * Distinct integer codes that select the encryption type.
 */
const val ENCTYPE_HMAC_MD5 = 1
const val ENCTYPE_MD5_SHA = 2
const val ENCTYPE_SM4 = 3
