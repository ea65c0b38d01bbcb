package com.allinpay.appayassistex;

/** Lets tests set the allinpay stand-in to paid. */
public final class TestPay {
	public static void paid(boolean paid) {
		APPayAssistEx.paid = paid;
	}
}
