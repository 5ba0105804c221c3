/*
 * Lets the operator edit the profile: name, phone, email and photo. Fields are filled from
 * mUsuarioBean, and the photo is loaded from its url with Picasso. A menu entry opens the gallery;
 * the chosen image is previewed and its file path kept in urlImagen. On save, all three fields are
 * checked as required. The picked image, if any, becomes a base64 JPEG; otherwise the current
 * image url is resent. SetUsuarioToServer then sends the bean in the background and, on a
 * response, updates the local DAO and reloads the photo.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fenvirel.app.parking.g.operador.ParkingGOperadorApp;
import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.modelo.RespuestaJornadaBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.FotoOpciones;
import com.fenvirel.app.parking.g.operador.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PerfilActivity extends BaseActionBarActivity {

    /**
     * Request code that ties the gallery pick in onOptionsItemSelected to its handling in
     * onActivityResult.
     */
    private static final int GALERIA = 1;

    private RelativeLayout layoutPadre;
    private CircleImageView imagenPerfil;
    private EditText txtNombre;
    private EditText txtTelefono;
    private EditText txtCorreo;

    /**
     * File path of the picked image, taken from the MediaStore DATA column. It is null until a
     * pick succeeds and is passed to FotoOpciones on save.
     */
    private String urlImagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        configurarActionBarHomeButtonEnable();

        layoutPadre = findViewById(R.id.layoutPadre);

        txtNombre = findViewById(R.id.txtNombre);
        txtTelefono = findViewById(R.id.txtTelefono);
        txtCorreo = findViewById(R.id.txtCorreo);
        imagenPerfil = findViewById(R.id.imagenPerfil);

        llenarDatos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_perfil, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cambiar_foto:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, GALERIA);
                break;
        }
        return false;
    }

    private void llenarDatos(){
        if(mUsuarioBean != null){
            txtNombre.setText(mUsuarioBean.getNombres());
            txtTelefono.setText(mUsuarioBean.getTelefono());
            txtCorreo.setText(mUsuarioBean.getCorreo());
            cargarFoto(mUsuarioBean.getImagen());
        }
    }

    /**
     * A null or empty url leaves the current image in place. NO_CACHE skips Picasso's memory
     * cache, so the photo is fetched again after an upload. A failed load shows the userfoto
     * drawable.
     */
    private void cargarFoto(String url){
        if(url != null && !url.isEmpty()) {
             Picasso.with(ParkingGOperadorApp.getContext())
                    .load(url) // web image url
                    .memoryPolicy(MemoryPolicy.NO_CACHE) // NO CACHÉ RAM
                    .error(R.drawable.userfoto)
                    .into(imagenPerfil);
        }
    }

    /**
     * Trimmed text is used, so a field holding only spaces, such as "   ", counts as empty. It
     * gets the required-field error and returns false. Valid text clears any earlier error. A null
     * view is logged and treated as invalid.
     */
    private boolean validarEditText(EditText editText){
        boolean estado;
        if(editText != null){
            String texto = editText.getText().toString().trim();
            if(texto == null || texto.isEmpty()){
                editText.setError(getText(R.string.str_error_campo_requerido));
                estado = false;
            }else{
                editText.setError(null);
                estado = true;
            }
        }else {
            Utils.log(TAG,"campo nulo");
            estado = false;
        }
        return estado;
    }

    public void guardarDatosToServer(View v){
        // All three checks run before their results are combined, so every empty field shows its
        // own error at once.
        boolean estadoNombre = validarEditText(txtNombre);
        boolean estadoTelefono = validarEditText(txtTelefono);
        boolean estadoCorreo = validarEditText(txtCorreo);

        if(estadoNombre && estadoTelefono && estadoCorreo){

            FotoOpciones fotoOpciones = new FotoOpciones(urlImagen);
            // The bitmap is requested at the on-screen size of the profile view.
            Bitmap bitmapImprimir = fotoOpciones.getBmpNoRotate(imagenPerfil.getWidth(),
                    imagenPerfil.getHeight());

            // With no bitmap, the user's current image url is sent again, so the server keeps it.
            String imagenBas4Send90 = mUsuarioBean.getImagen();

            if(bitmapImprimir != null) {
                // The picked image is sent as a base64 JPEG at quality 90. The bitmap is recycled
                // right after encoding because nothing else uses it.
                imagenBas4Send90 = Utils.encodeToBase64(bitmapImprimir,
                        Bitmap.CompressFormat.JPEG,
                        90);
                bitmapImprimir.recycle();
            }

            // The shared bean is updated before the request, because the AsyncTask sends
            // mUsuarioBean as it is.
            mUsuarioBean.setNombres(txtNombre.getText().toString().trim());
            mUsuarioBean.setTelefono(txtTelefono.getText().toString().trim());
            mUsuarioBean.setCorreo(txtCorreo.getText().toString().trim());
            mUsuarioBean.setImagen(imagenBas4Send90);

            // THREAD_POOL_EXECUTOR runs the task on the parallel pool rather than the default
            // serial executor.
            new SetUsuarioToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            Snackbar.make(layoutPadre, getText(R.string.str_error_campo_incompleto), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == GALERIA && data != null){
                    Uri uri = data.getData();
                    if(uri != null){
                        // The DATA column gives the file path that FotoOpciones later reads. The
                        // preview uses the uri directly, so it appears even if no path is found.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri,filePath, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            urlImagen = cursor.getString(columnIndex);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) cursor.close();
                        imagenPerfil.setImageURI(uri);
                        imagenPerfil.invalidate();
                    }else{
                        Snackbar.make(layoutPadre, getText(R.string.str_error_archivo_no_valido), Snackbar.LENGTH_LONG).show();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Snackbar.make(layoutPadre, getText(R.string.str_error_imagen_perfil_cancelada), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * The response type is RespuestaJornadaBean. A null result is treated as a server failure.
     */
    private class SetUsuarioToServer extends AsyncTask<Void, Void, RespuestaJornadaBean>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            // A non-cancellable dialog blocks the screen until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaJornadaBean doInBackground(Void... params) {
            return NetworkUtilities.setUsuarioBean(mUsuarioBean);
        }

        @Override
        protected void onPostExecute(RespuestaJornadaBean respuestaJornadaBean) {
            super.onPostExecute(respuestaJornadaBean);

            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }

            if(respuestaJornadaBean != null){
                Snackbar.make(layoutPadre, respuestaJornadaBean.getMensaje(),
                        Snackbar.LENGTH_LONG).show();

                // The DAO is updated only on a response. The bean is then reloaded from the DAO,
                // so the photo shown comes from the stored image value.
                mUsuarioDao.actualizar(mUsuarioBean);
                mUsuarioBean = mUsuarioDao.getUserBean();
                cargarFoto(mUsuarioBean.getImagen());
            }else{
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
