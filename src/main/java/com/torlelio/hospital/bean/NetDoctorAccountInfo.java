/*
 * Holds the balance and the minimum withdrawal as text, the payType, and the bank details.
 * leastMoney, payType and the bank fields have setters. Balance and the withdrawal list can only
 * be read.
 */
package com.torlelio.hospital.bean;

import java.io.Serializable;
import java.util.List;

/** Doctor's account; amounts in fen. Serializable as it goes through Intents and the saved state. Result holds the latest withdrawals. */
public class NetDoctorAccountInfo implements Serializable {
	/**
	 * Text in fen: "12345" stands for 123.45 yuan.
	 */
	private String balance;
	/**
	 * The smallest amount a withdrawal may take, also in fen; unlike balance it can be set.
	 */
	private String leastMoney;
	private String payType; // empty unset, "1" cash, "2" transfer
	private String bankName;
	private String bankCard;
	private String bankAddress;
	private String cardOwner;
	/**
	 * Its element type is Serializable too, so the whole account can be serialized.
	 */
	private List<NetDoctorExtractItem_v2> Result;

	public String getBalance() {
		return balance;
	}

	public String getLeastMoney() {
		return leastMoney;
	}

	public void setLeastMoney(String leastMoney) {
		this.leastMoney = leastMoney;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public String getCardOwner() {
		return cardOwner;
	}

	public void setCardOwner(String cardOwner) {
		this.cardOwner = cardOwner;
	}

	public List<NetDoctorExtractItem_v2> getResult() {
		return Result;
	}
}
