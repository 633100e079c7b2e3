/*
 * Account data: an id, a display name and one of three account kinds.
 */
package account

enum class AccountType { PERSONAL, LEGACY_BUSINESS, BUSINESS_SOLUTION }

data class Account(val id: String, val name: String, val accountType: AccountType)
