/*
 * Persists chat messages in the local "Chat" table and message recipients in
 * "DestinatarioMensaje", using the ourDatabase handle inherited from GenericDao. Messages are
 * written from MensajeChatBean through toContentValues. The list queries read them back by passing
 * their cursor to toListOfEntities, which maps the rows and closes the cursor. Recipients follow
 * the same pattern with toContentValuesDestinario and toListOfEntitiesAdmintradores.
 * insertDestinario decides between insert and update by first calling existeDestinatario, and
 * callers get the single instance through getInstance.
 */
package com.fenvirel.app.parking.g.operador.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;

public class ChatDao extends GenericDao {

	private static ChatDao mInstance;

	protected ChatDao(Context mContext) {
		super(mContext);
	}
		
	/**
	 * Lazily creates one shared instance. The context from the first call is the one kept, and
	 * later calls ignore their argument.
	 */
	public static ChatDao getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new ChatDao(mContext);
		}
		return mInstance;
	}
	
	/**
	 * Maps a bean onto Chat columns, keeping column spellings such as "Mesaje" exactly as the
	 * table uses them. The origin is split into its id, which getListaMensajesByOrigenId filters
	 * on, and its description, which toListOfEntities reads back into origenNombre. Both flags are
	 * stored through Utils.toInt and read back through Utils.toBoolean.
	 */
	private ContentValues toContentValues(MensajeChatBean mMensajeChatBean) {
        ContentValues values = new ContentValues();
        values.put( "tipo" , mMensajeChatBean.getTipo() );
		values.put( "Titulo" , mMensajeChatBean.getTitulo() );
		values.put( "Mesaje" , mMensajeChatBean.getMensaje() );
		values.put( "MensajeInterno" , mMensajeChatBean.getMensajeInterno() );
        values.put( "generado" , mMensajeChatBean.getGenerado() );
		values.put( "origenId", mMensajeChatBean.getOrigen().getId());
		values.put( "origen", mMensajeChatBean.getOrigen().getDescription() );
        values.put( "leer" , Utils.toInt(mMensajeChatBean.isLeer()) );
        values.put( "mensajeFrom" , Utils.toInt(mMensajeChatBean.isFromMe()) );
        return values;
	}
	
	/**
	 * Inserts each message on its own. The single-message insert absorbs failures, so one bad
	 * message does not stop the rest, and no result is reported.
	 */
	public void insert( ArrayList<MensajeChatBean> mArrayList ){
		for ( MensajeChatBean b : mArrayList ) {
			insert( b );
		}
	}

    /**
     * Returns the new row id narrowed to int, or -1 when building the values or the insert throws.
     */
    public int insert( MensajeChatBean mMensajeChatBean ) {
        long rta;
		try {
            ContentValues values = toContentValues(mMensajeChatBean);
			rta = ourDatabase.insert("Chat", null, values);
		} catch (Exception e) {
			log(3, e);
			rta = -1;
		}
		return (int) rta;
    }

	/**
	 * Returns at most the 15 newest rows of tipo 1, newest first. It returns null if the query
	 * throws and an empty list if no row matches.
	 */
	public ArrayList<MensajeChatBean> getListaNotificaciones() {
		ArrayList<MensajeChatBean> mListaNotificaciones = null;

		try {
			Cursor cursor = ourDatabase.rawQuery("SELECT * "
					+ " FROM Chat"
					+ " WHERE tipo = 1"
					+ " ORDER BY generado DESC"
					+ " LIMIT 15", null);
					
			mListaNotificaciones = toListOfEntities(cursor);
		} catch (Exception e) {
			log(3, e);
		}
		return mListaNotificaciones;

	}

    /**
     * Works like getListaNotificaciones but for tipo 2 rows, again capped at the 15 newest.
     */
    public ArrayList<MensajeChatBean> getListaMensajes() {
        ArrayList<MensajeChatBean> mListaNotificaciones = null;

        try {
            Cursor cursor = ourDatabase.rawQuery("SELECT * "
                    + " FROM Chat"
                    + " WHERE tipo = 2"
                    + " order by generado DESC"
                    + " LIMIT 15", null);

            mListaNotificaciones = toListOfEntities(cursor);
        } catch (Exception e) {
            log(3, e);
        }
        return mListaNotificaciones;

    }

	/**
	 * Returns every tipo 2 message of one origin, oldest first and with no row limit, so a
	 * conversation reads in the order it was generated.
	 */
	public ArrayList<MensajeChatBean> getListaMensajesByOrigenId( long origenId ) {
		ArrayList<MensajeChatBean> mListaNotificaciones = null;

		try {
			Cursor cursor = ourDatabase.rawQuery("SELECT * "
					+ " FROM Chat"
					+ " WHERE tipo = 2"
					+ " AND origenId = ?"
					+ " ORDER BY generado", new String[]{String.valueOf( origenId )} );

			mListaNotificaciones = toListOfEntities(cursor);
		} catch (Exception e) {
			log(3, e);
		}
		return mListaNotificaciones;

	}


	@Override
	public Object toEntity(Cursor cursor) {
		return null;
	}

	/**
	 * Each row is mapped inside its own try, so a failing row is logged and skipped rather than
	 * ending the list. The cursor is closed once every row has been visited, and a null cursor
	 * gives an empty list. The origin comes back as a CatalogBean carrying only its id, while the
	 * stored description is set separately as origenNombre.
	 */
	@Override
	public ArrayList<MensajeChatBean> toListOfEntities(Cursor cursor) {
		ArrayList<MensajeChatBean> mMensajeChatBeans = new ArrayList<MensajeChatBean>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				try {
                    MensajeChatBean b = new MensajeChatBean();
					b.setTitulo( cursor.getString(cursor.getColumnIndex( "Titulo" )) );
					b.setMensaje( cursor.getString(cursor.getColumnIndex( "Mesaje" )));
					b.setMensajeInterno( cursor.getString(cursor.getColumnIndex( "MensajeInterno" )));
                    b.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
					b.setGenerado( cursor.getLong(cursor.getColumnIndex( "generado" )));
					CatalogBean origen = new CatalogBean();
					origen.setId( cursor.getLong(cursor.getColumnIndex( "origenId" )));
					b.setOrigen( origen );
					b.setOrigenNombre( cursor.getString(cursor.getColumnIndex( "origen" )) );
					b.setLeer( Utils.toBoolean( cursor.getInt(cursor.getColumnIndex( "leer" )) ) );
                    b.setFromMe( Utils.toBoolean( cursor.getInt(cursor.getColumnIndex( "mensajeFrom" )) ) );
					mMensajeChatBeans.add(b);
				} catch (Exception e) {
					Utils.log(TAG, e);
				}
				cursor.moveToNext();
			}

			if (cursor.isClosed() == false) {
				cursor.close();
			}
		}

		return mMensajeChatBeans;
	}
	
	/** IMPLEMENTACION DE LA CLASE DESTINATARIO DE LOS MENSAJES */
	
	private ContentValues toContentValuesDestinario( CatalogBean mCatalogBean ) {
        // Maps the recipient's id, description, value (photo) and type (color) and its origen flag
        // to columns. The color column also holds the state written by
        // updateEstdadoDestinatarioById.
        ContentValues values = new ContentValues();
        values.put("Destinatarioid", mCatalogBean.getId());
		values.put( "descripcion", mCatalogBean.getDescription() );
		values.put( "foto", mCatalogBean.getValue() );
		values.put( "color", mCatalogBean.getType() );
		values.put( "origen", mCatalogBean.getOrigen() );
        return values;
	}
	
	/**
	 * Upserts one recipient: it inserts a new row when existeDestinatario finds none, and
	 * otherwise updates the row keyed on Destinatarioid. Exceptions reach the caller.
	 */
	public void insertDestinario( CatalogBean mCatalogBean ) throws Exception {
		if( !existeDestinatario( mCatalogBean.getId() ) ) {
			ContentValues values = toContentValuesDestinario( mCatalogBean );
			ourDatabase.insert("DestinatarioMensaje", null, values);
		} else {
			actualizarDestinario( mCatalogBean );
		}
	}
	
	public void actualizarDestinario( CatalogBean mCatalogBean ) throws Exception {
			ContentValues values = toContentValuesDestinario( mCatalogBean );
			ourDatabase.update("DestinatarioMensaje", 
								values, 
								"Destinatarioid = ?", new String[]{String.valueOf( mCatalogBean.getId() )});
	}
	
	/**
	 * Replaces the whole recipient table by deleting every row first, then storing each bean with
	 * origen 0. Because eliminarContactosChat removes only origen 1 rows, these survive it. A
	 * failing bean is logged and skipped, but a failing delete propagates before anything is
	 * inserted.
	 */
	public void insertDestinario( ArrayList<CatalogBean> mList ) throws Exception {
		ourDatabase.delete("DestinatarioMensaje", null, null);
		for ( CatalogBean mBean : mList ){
			try {
				mBean.setOrigen( 0 );
				insertDestinario( mBean );
			} catch (Exception e) {
				log( 3 , e);
			}
		}
	}
	
	/**
	 * Returns every recipient row, or null if the query throws.
	 */
	public ArrayList<CatalogBean> listaAdmintradores() {
		ArrayList<CatalogBean> mListaAdministradores = null;
		try {
			Cursor cursor = ourDatabase.rawQuery("SELECT * FROM DestinatarioMensaje", null);
			mListaAdministradores = toListOfEntitiesAdmintradores(cursor);
		} catch (Exception e) {
			log(3, e);
		}
		return mListaAdministradores;
	}

	/**
	 * Writes the state into the color column. It returns the number of rows changed, or 0 when no
	 * row matched or the update threw.
	 */
	public int updateEstdadoDestinatarioById( long id , String estado ){
		int rows;
		try {
			ContentValues values = new ContentValues();
			values.put( "color" , estado );

			rows = ourDatabase.update( "DestinatarioMensaje" , values , "Destinatarioid = ?" , new String[]{ String.valueOf( id ) });
			if( rows > 0 ){
				return rows;
			}
		} catch ( Exception e ) {
			log(3, e);
		}
		return 0;
	}

	/**
	 * A row counts as existing only if its Destinatarioid is greater than 0. For example, a stored
	 * id of 0 yields false, so insertDestinario inserts another row. Unlike the other queries,
	 * exceptions here are not caught.
	 */
	public boolean existeDestinatario( long id ) {
		boolean existe = false;
		Cursor c = ourDatabase.rawQuery( "SELECT * FROM DestinatarioMensaje WHERE Destinatarioid = ?" , new String[]{ String.valueOf( id ) } );

		if( c != null ) {
			if( c.moveToFirst() ) {
				if( c.getLong(c.getColumnIndex( "Destinatarioid" ) ) > 0 ) {
					existe = true;
				}
			}

			if( !c.isClosed() ) {
				c.close();
			}
		}

		return existe;
	}

	public void eliminarContactosChat(){
		ourDatabase.delete("DestinatarioMensaje", "origen= 1", null);
	}

	/**
	 * Uses the same row-by-row mapping as toListOfEntities: a failing row is logged and skipped,
	 * and a null cursor yields an empty list.
	 */
	private ArrayList<CatalogBean> toListOfEntitiesAdmintradores(Cursor cursor) {
		ArrayList<CatalogBean> mCatalogBeans = new ArrayList<CatalogBean>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				try {
					CatalogBean b = new CatalogBean();
					b.setId( cursor.getLong(cursor.getColumnIndex( "Destinatarioid" )) );
					b.setDescription( cursor.getString(cursor.getColumnIndex( "descripcion" )));
					b.setValue( cursor.getString(cursor.getColumnIndex( "foto" )));
					b.setType( cursor.getString(cursor.getColumnIndex( "color" )));
					b.setOrigen( cursor.getInt(cursor.getColumnIndex( "origen" )) );
					mCatalogBeans.add(b);
				} catch (Exception e) {
					log(3, e);
				}
				cursor.moveToNext();
			}

			if (cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return mCatalogBeans;
	}
}
