/*
 * Keeps the operator's user record in the local "usuarios" table and reads it back through
 * ourDatabase from GenericDao. Inserts build a full row with toContentValues. actualizar and
 * actualizarCajaControlIdByUsuarioId change only selected columns of the row matched by id.
 * getUserBean reads the whole table through toEntity, which yields a bean only when exactly one
 * row is stored.
 */
package com.fenvirel.app.parking.g.operador.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.app.parking.g.operador.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class UsuarioDao extends GenericDao {

	private static UsuarioDao mInstance;

	protected UsuarioDao(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}
	
	/**
	 * Builds the single instance from the application context, so holding it does not keep an
	 * activity alive. Later calls ignore their argument.
	 */
	public static UsuarioDao getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new UsuarioDao( mContext.getApplicationContext() );
		}
		return mInstance;
	}

	/**
	 * Every inserted row gets eliminado 0 and a fechaSistema of the current time formatted by
	 * Utils.dateToString, whatever the bean holds.
	 */
	private ContentValues toContentValues(UsuarioBean mBean) {
		ContentValues values = new ContentValues();
		
		values.put("id", mBean.getId());
		values.put("perfil_id", mBean.getPerfilId());
		values.put("nombres", mBean.getNombres());
		values.put("usuario", mBean.getUsuario());
		values.put("clave", mBean.getClave());
		values.put("telefono", mBean.getTelefono());
		values.put("correo", mBean.getCorreo());
		values.put("identificacion", mBean.getIdentificacion());
		values.put("empresa_id", mBean.getEmpresaId());
		values.put("dominio", mBean.getDominioId());
		values.put("control_caja_id", mBean.getControlCajaId());
		values.put("parqueadero_id", mBean.getParqueaderoId());
        values.put("nombreParqueadero", mBean.getNombreParqueadero());
		values.put("imagen", mBean.getImagen());
		values.put("cargo", mBean.getCargo());
		values.put("eliminado", 0);
		values.put("fechaSistema", Utils.dateToString(new Date()));

		return values;
	}

	public void deleteAllData(){
		try {
			ourDatabase.delete("usuarios", null, null);
		}catch (Exception e){
			log( 3 , e);
		}
	}

	/**
	 * Sets control_caja_id for the user with the given id. It returns the number of rows updated,
	 * or 0 if the update threw.
	 */
	public long actualizarCajaControlIdByUsuarioId( long id , long controlCajaId ) {
		long rta = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("control_caja_id", controlCajaId);

			rta = ourDatabase.update("usuarios", values, "id= ?", new String[] { String.valueOf(id)});
		} catch (Exception e) {
			log(3, e);
		}
		return rta;
	}

	/**
	 * Returns the new row id, or -1 when the insert throws.
	 */
	public long insert(UsuarioBean mUsuarioBean) {
		long rta;
		try {
			ContentValues values = toContentValues(mUsuarioBean);
			rta = ourDatabase.insert("usuarios", null, values);
		} catch (Exception e) {
			log(3, e);
			rta = -1;
		}
		return rta;
	}

	/**
	 * Changes only nombres, telefono and correo. It returns the updated row count, or -1 on an
	 * exception.
	 */
	public long actualizar(UsuarioBean mUsuarioBean) {
		long rta;
		try {
			ContentValues values = new ContentValues();
			values.put("nombres", mUsuarioBean.getNombres());
			values.put("telefono", mUsuarioBean.getTelefono());
			values.put("correo", mUsuarioBean.getCorreo());
			rta = ourDatabase.update("usuarios", values, "id= ?",
					new String[] { String.valueOf(mUsuarioBean.getId()) });
		} catch (Exception e) {
			log(3, e);
			rta = -1;
		}
		return rta;
	}

	/**
	 * Returns null when the table is empty or holds more than one row. It also returns null when a
	 * row fails to map, because toListOfEntities does not catch per-row errors and the exception
	 * is logged here instead.
	 */
	public UsuarioBean getUserBean() {
		UsuarioBean mUsuarioBean = null;
		try {

			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM usuarios", null);

			mUsuarioBean = toEntity(cursor);
		} catch (Exception e) {
			log(3, e);
		}
		return mUsuarioBean;
	}

	/**
	 * A table with exactly one row yields that user. Two stored rows, for example, yield null
	 * rather than either of them.
	 */
	@Override
	public UsuarioBean toEntity(Cursor cursor) {
		if (cursor != null) {
			ArrayList<UsuarioBean> mBeans = toListOfEntities(cursor);
			if (mBeans != null && mBeans.size() == 1) {
				return mBeans.get(0);
			}
		}
		return null;
	}

	/**
	 * Maps every row in cursor order and closes the cursor at the end. A null cursor gives an
	 * empty list.
	 */
	@Override
	public ArrayList<UsuarioBean> toListOfEntities(Cursor cursor) {
		ArrayList<UsuarioBean> mUsuarioBeans = new ArrayList<UsuarioBean>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				UsuarioBean mUser = new UsuarioBean();
				mUser.setId(cursor.getLong(cursor.getColumnIndex("id")));
				mUser.setPerfilId(cursor.getLong(cursor.getColumnIndex("perfil_id")));
				mUser.setNombres(cursor.getString(cursor.getColumnIndex("nombres")));
				mUser.setUsuario(cursor.getString(cursor.getColumnIndex("usuario")));
				mUser.setClave(cursor.getString(cursor.getColumnIndex("clave")));
				mUser.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
				mUser.setCorreo(cursor.getString(cursor.getColumnIndex("correo")));
				mUser.setIdentificacion(cursor.getString(cursor.getColumnIndex("identificacion")));
				mUser.setEmpresaId(cursor.getLong(cursor.getColumnIndex("empresa_id")));
				mUser.setDominioId(cursor.getLong(cursor.getColumnIndex("dominio")));
				mUser.setControlCajaId(cursor.getLong(cursor.getColumnIndex("control_caja_id")));
				mUser.setParqueaderoId(cursor.getLong(cursor.getColumnIndex("parqueadero_id")));
                mUser.setNombreParqueadero(cursor.getString(cursor.getColumnIndex("nombreParqueadero")));
				mUser.setImagen(cursor.getString(cursor.getColumnIndex("imagen")));
				// older tables may lack the "cargo" column
				if( cursor.getColumnIndex( "cargo" ) != -1 ) {
					mUser.setCargo( cursor.getString( cursor.getColumnIndex( "cargo" ) ) );
				}
				mUsuarioBeans.add(mUser);
				cursor.moveToNext();
			}

			if (cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return mUsuarioBeans;
	}
}
