/*
 * Contract for mapping a query cursor to one entity or a list of entities.
 */
package com.fenvirel.app.parking.g.operador.dao;

import android.database.Cursor;

import java.util.ArrayList;

public interface GenericActionDao<T> {
	T toEntity(Cursor cursor);
	ArrayList<T> toListOfEntities(Cursor cursor);
}
