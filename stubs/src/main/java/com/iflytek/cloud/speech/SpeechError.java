// Stand-in for the iFlytek speech SDK: an error reported by the speech service.
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
}
