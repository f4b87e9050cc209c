package com.cylario.android.bean

/**
 * Posted once the privacy terms are accepted on a first launch; MyApplication then starts the
 * third-party SDKs.
 */
class InitMyApplication
