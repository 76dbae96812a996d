/*
 * JAXB-bound model of an adjust-volume element, holding its level both as a decibel attribute and
 * as an optional nested param.
 */
package net.sydenia.cyvivan;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlPath;

@XmlRootElement(name = "adjust-volume")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdjustVolume 
{
	/**
	 * A value such as "-6dB" is stored as -6.0, and an absent attribute leaves the primitive
	 * default 0.0.
	 */
	@XmlAttribute(name = "amount")
	@XmlJavaTypeAdapter(DecibelValueAdapter.class)
	private double amount;
	
	/**
	 * Bound by MOXy path to the param child whose name attribute is amount, independently of the
	 * amount attribute above.
	 */
	@XmlPath("param[@name='amount']")
	private Param amountParam;
	
	public Param getAmountParam() {
		return amountParam;
	}

	public void setAmountParam(Param amountParam) {
		this.amountParam = amountParam;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return "AdjustVolume[amount=" + amount + "]";
	}
}
