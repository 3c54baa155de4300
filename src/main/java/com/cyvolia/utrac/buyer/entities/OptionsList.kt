/*
 * Holds a named, typed list of AdditionalOptions, empty by default.
 */
package com.cyvolia.utrac.buyer.entities

import java.util.ArrayList

class OptionsList(var name:String, var type:String, var options:ArrayList<AdditionalOptions>){
    constructor():this("", "",ArrayList())
}
