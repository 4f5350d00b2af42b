package co.lorlevan.skiplino.Activities.Registration

import android.text.TextUtils

import co.lorlevan.skiplino.Models.Customer

/**
 * Checks on the stored customer that decide whether a sign-in starts from a fresh Customer.
 */
fun isMobileMissing(customer: Customer?): Boolean = customer == null || TextUtils.isEmpty(customer.mobile)

fun isAuthEmailMissing(customer: Customer?): Boolean = customer == null || TextUtils.isEmpty(customer.authEmail)

/**
 * The app holds no expiry for a token; an empty one counts as expired, as Customer.isValidCustomer
 * treats "" like no token.
 */
fun isTokenExpired(customer: Customer?): Boolean = customer == null || TextUtils.isEmpty(customer.token)
