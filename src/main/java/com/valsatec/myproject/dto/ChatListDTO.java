/*
 * Empty type with no fields or methods; its instances carry no data.
 */
package com.valsatec.myproject.dto;

public class ChatListDTO {

}
