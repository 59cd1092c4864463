/*
 * Gson target for the me/agreement reply {"code":4,"message":"..."}; code 4 means the agreement
 * was saved.
 */
package com.teltario.newaa.webservice.item.account;

public class PrivacyResultItem extends RegisterResponseItem {
}
