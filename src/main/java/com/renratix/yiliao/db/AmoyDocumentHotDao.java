/*
 * Declares AmoyDocumentHotDao as an empty class with no fields or methods.
 */
package com.renratix.yiliao.db;

public class AmoyDocumentHotDao {
}
