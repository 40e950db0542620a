/*
 * Declares an empty class with no fields or methods.
 */
package com.velsalix.app.avm.webservice.manager;

public class FileHttpManager{
	
}
