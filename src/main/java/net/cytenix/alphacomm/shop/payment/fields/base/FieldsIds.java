/*
 * Defines the parameter keys for payment fields and turns a key into the field object that drives
 * its view inside a parent layout. createPaymentMethodField switches on the key, picks the
 * matching view id and passes extra data where a field needs it: the bank list to the bank field
 * and the order's phone number to the msisdn field. Keys with no on-screen field, and every
 * unknown key, yield null, so callers must skip null results. Each created field shows its view
 * and throws IllegalArgumentException if the parent lacks that view id.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.BirthdayField;
import net.cytenix.alphacomm.shop.payment.fields.FirstNameField;
import net.cytenix.alphacomm.shop.payment.fields.GenderField;
import net.cytenix.alphacomm.shop.payment.fields.HouseNumberField;
import net.cytenix.alphacomm.shop.payment.fields.LastNameField;
import net.cytenix.alphacomm.shop.payment.fields.MsIsdnField;
import net.cytenix.alphacomm.shop.payment.fields.StreetNameField;
import net.cytenix.alphacomm.shop.payment.fields.ZipCodeField;

public final class FieldsIds {
	/**
	 * These strings serve both as switch labels below and as the map keys that writeValue stores
	 * values under.
	 */
	public static final String PAYMENT_FIELD_ALIAS = "aliasId";
	public static final String PAYMENT_FIELD_PAYPAL_DEVICE_ID = "pp-device";
	public static final String PAYMENT_FIELD_USERNAME = "usermane";
	public static final String PAYMENT_FIELD_FIRSTNAME = "firstname";
	public static final String PAYMENT_FIELD_LASTNAME = "lastname";
	public static final String PAYMENT_FIELD_STREET = "street";
	public static final String PAYMENT_FIELD_HOUSE_NUMBER = "number";
	public static final String PAYMENT_FIELD_ZIPCODE = "zipcode";
	public static final String PAYMENT_FIELD_CITY = "city";
	public static final String PAYMENT_FIELD_MSISDN = "msisdn";
	public static final String PAYMENT_FIELD_COUNTRYCODE = "countrycode";
	public static final String PAYMENT_FIELD_BANKACCOUNTNUMBER = "bankaccountnumber";
	public static final String PAYMENT_FIELD_BANK = "bank";
	public static final String PAYMENT_FIELD_BIRTHDAY = "birthday";
	public static final String PAYMENT_FIELD_GENDER = "gender";

	private FieldsIds() {

	}

	/**
	 * Returns null for unhandled keys, so the result must be null-checked before use.
	 */
	@Nullable
	public static FieldInfo<? extends View> createPaymentMethodField(String id, @NonNull ViewGroup parent,
																	 @Nullable BankDto[] banks, @NonNull Order order) {
		FieldInfo fieldInfo;
		// A switch on a String calls hashCode, so a null id throws NullPointerException rather
		// than reaching the default branch.
		switch (id) {
			case PAYMENT_FIELD_FIRSTNAME:
				fieldInfo = new FirstNameField(id, parent, R.id.first_name);
				break;
			case PAYMENT_FIELD_LASTNAME:
				fieldInfo = new LastNameField(id, parent, R.id.last_name);
				break;
			case PAYMENT_FIELD_BANK:
				// banks is nullable and is handed to BankField as given.
				fieldInfo = new BankField(id, parent, R.id.bank, banks);
				break;
			case PAYMENT_FIELD_BIRTHDAY:
				fieldInfo = new BirthdayField(id, parent, R.id.birthday);
				break;
			case PAYMENT_FIELD_CITY:
				// City needs no format check, only non-empty text, so it uses the generic
				// non-empty field.
				fieldInfo = new NonEmptyEditTextField(id, parent, R.id.city);
				break;
			case PAYMENT_FIELD_COUNTRYCODE:
				fieldInfo = new SpinnerField(id, parent, R.id.country);
				break;
			case PAYMENT_FIELD_GENDER:
				fieldInfo = new GenderField(id, parent, R.id.gender);
				break;
			case PAYMENT_FIELD_MSISDN:
				// Only this branch reads the order, taking its phone number for the msisdn field.
				fieldInfo = new MsIsdnField(id, parent, R.id.msisdn, order.getPhoneNumber());
				break;
			case PAYMENT_FIELD_STREET:
				fieldInfo = new StreetNameField(id, parent, R.id.street);
				break;
			case PAYMENT_FIELD_ZIPCODE:
				fieldInfo = new ZipCodeField(id, parent, R.id.post_code);
				break;
			case PAYMENT_FIELD_HOUSE_NUMBER:
				fieldInfo = new HouseNumberField(id, parent, R.id.house_number);
				break;
			// These keys are recognised but get no view-backed field, so they end the same way as
			// the default branch.
			case PAYMENT_FIELD_PAYPAL_DEVICE_ID:
				fieldInfo = null;
				break;
			case PAYMENT_FIELD_BANKACCOUNTNUMBER:
				fieldInfo = null;
				break;
			case PAYMENT_FIELD_USERNAME:
				fieldInfo = null;
				break;
			default:
				fieldInfo = null;
				break;
		}
		return fieldInfo;
	}
}
