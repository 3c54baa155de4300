/*
 * Data class holding one branch nickname; equality and copy are based on that field.
 */
package com.cyvolia.utrac.buyer.entities

data class Branches(var nickname: String)
