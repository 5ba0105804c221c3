/*
 * Shows an operator's chat with administrators: contacts load from ChatDao on a background task
 * into a right-side drawer, and picking one loads that contact's stored messages into the main
 * list. A sent message, typed or chosen from a quick-message list, is added to the adapter, saved
 * through ChatDao and posted to the server on its own background task. adminId is the shared
 * state: only cargarMensajes sets it, and both send paths refuse to send while it is 0 or less, so
 * mensajeAdapter exists before enviarMensaje uses it. A message's sender, from the launch intent
 * or from mensajeChatEntrante, has its conversation opened if the contact list holds that sender.
 */
package com.fenvirel.app.parking.g.operador.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.parking.g.operador.R;
import com.fenvirel.app.parking.g.operador.dao.ChatDao;
import com.fenvirel.app.parking.g.operador.framework.adapter.ChatAdapter;
import com.fenvirel.app.parking.g.operador.framework.adapter.MensajeAdapter;
import com.fenvirel.app.parking.g.operador.framework.item.ContactoChatCard;
import com.fenvirel.app.parking.g.operador.modelo.CatalogBean;
import com.fenvirel.app.parking.g.operador.modelo.MensajeChatBean;
import com.fenvirel.app.parking.g.operador.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.operador.utils.DividerBlancoRecyclerView;
import com.fenvirel.app.parking.g.operador.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends BaseActionBarActivity implements View.OnClickListener{
    public static final String TAG = ChatActivity.class.getSimpleName();

    private LinearLayout layoutBotonesChat;
    private ImageView imgEmpty;
    private EditText txtMensaje;
    private ImageButton btnMensajePredeternimado ;
    private ImageButton btnEnviarMensaje;
    private TextView txtPara;
    private RecyclerView listaMensaje;
    /**
     * Sender of a message this screen was opened for or just received; the contacts task opens its
     * conversation once the contact list is ready.
     */
    private CatalogBean origenDelMensaje;

    private NavigationView navviewRigth;
    private RecyclerView listadoContactos;
    private MensajeAdapter mensajeAdapter;
    private Context mContext;
    /**
     * Id of the contact whose conversation is open; 0 until a contact is loaded, and the send
     * paths check it before sending.
     */
    private long adminId;
    private DrawerLayout drawerLayout;
    private ArrayList<CatalogBean> listAdministradores;
    private ChatDao chatDao;
    private MensajeChatBean mensajeChatBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        configurarActionBarHomeButtonEnable();

        mContext = this;

        chatDao = ChatDao.getInstance(mContext);

        drawerLayout = findViewById(R.id.drawer_layout_chat_activity);

        navviewRigth = findViewById(R.id.navviewRigth);

        listadoContactos = findViewById(R.id.listadoContactos);
        listadoContactos.setLayoutManager(new LinearLayoutManager(mContext));
        listadoContactos.setItemAnimator(new DefaultItemAnimator());
        listadoContactos.addItemDecoration(new DividerBlancoRecyclerView(mContext , 1));

        listaMensaje = findViewById(R.id.listadoMensajes);
        listaMensaje.setLayoutManager(new LinearLayoutManager(mContext));
        listaMensaje.setItemAnimator(new DefaultItemAnimator());

        layoutBotonesChat = findViewById(R.id.layoutBotonesChat);
        imgEmpty = findViewById(R.id.imgEmpty);

        txtPara = findViewById(R.id.txtPara);

        txtMensaje = findViewById(R.id.txtMensaje);
        btnMensajePredeternimado = findViewById(R.id.btnMensajePredeternimado);
        btnMensajePredeternimado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostrarMensajesPredeterminados();
            }
        });
        btnEnviarMensaje = findViewById(R.id.btnEnviarMensaje);
        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A positive adminId means cargarMensajes has run, so mensajeAdapter is set and
                // the message has a recipient.
                if (adminId > 0) {
                    String mensaje = txtMensaje.getText().toString().trim();
                    if (mensaje.isEmpty()) {
                        // Whitespace-only input is trimmed to empty and rejected here, so blank
                        // messages are never sent.
                        txtMensaje.setError("Campo requerido");
                    }else
                    {
                        enviarMensaje(mensaje);
                        // Cleared only after a send, so a rejected empty input stays in the box
                        // with its error.
                        txtMensaje.setText("");
                    }
                }else
                {
                    Utils.log(TAG , new Exception("adminId == null"));
                }
            }
        });


        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // The extra is read before the contacts task starts, so the task's onPostExecute can
            // open the sender's conversation.
            mensajeChatBean = getIntent().getExtras().getParcelable(MensajeChatBean.TAG);
            if (mensajeChatBean != null) {
                origenDelMensaje = mensajeChatBean.getOrigen();
            }
        }

        // On the thread pool, this load does not wait behind other AsyncTasks that run on the
        // serial executor.
        new CargarAdmintradores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_show_contacts:
                // The same menu item toggles the contacts drawer: it closes it if open, otherwise
                // opens it.
                if (drawerLayout.isDrawerOpen(navviewRigth)) {
                    drawerLayout.closeDrawer(navviewRigth);
                }else
                {
                    drawerLayout.openDrawer(navviewRigth);
                }
                break;
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    private void mostrarMensajesPredeterminados()
    {
        final String[] mensajes = getResources().getStringArray(R.array.mensajes_rapidos);

        if (mensajes != null && mensajes.length > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.mensaje_rapido)
                    .setCancelable(true)
                    .setNegativeButton("Cancelar" , null)
                    .setItems(mensajes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Same guard as the send button: a quick message is only sent once a
                            // contact is open.
                            if (adminId > 0)
                            {
                                // which is the index of the tapped row, so it picks the matching
                                // string from the same array passed to setItems.
                                String mensaje = mensajes[which];
                                if (!mensaje.isEmpty())
                                {
                                    enviarMensaje(mensaje);
                                }else
                                {
                                    Utils.log(TAG , new Exception("mensaje == vacio"));
                                }
                            }else
                            {
                                Utils.log(TAG , new Exception("adminId == null"));
                            }
                        }
                    });
            builder.create().show();
        }else
        {
            Utils.log(TAG , new Exception("log_"));
            Toast.makeText(mContext , "No hoy mensajes para mostrar" , Toast.LENGTH_SHORT).show();
        }
    }

    private void enviarMensaje(String message)
    {
        // The placeholder for an empty conversation is hidden as soon as the first message is
        // added.
        if (imgEmpty.getVisibility() == View.VISIBLE)
        {
            imgEmpty.setVisibility(View.GONE);
        }

        MensajeChatBean mensajeChatBean = new MensajeChatBean();
        mensajeChatBean.setTipo("2");
        mensajeChatBean.setMensaje(message);
        mensajeChatBean.setOrigenNombre(mUsuarioBean.getNombres());
        // The timestamp is the device time in milliseconds since the epoch, taken when the message
        // is sent.
        mensajeChatBean.setGenerado(new Date().getTime());
        mensajeChatBean.setLeer(false);
        mensajeChatBean.setFromMe(true);
        CatalogBean origen = new CatalogBean();
        origen.setDescription(mUsuarioBean.getNombres());
        // origen carries the open contact's id, the same id cargarMensajes passes to
        // getListaMensajesByOrigenId when it reloads this conversation.
        origen.setId(adminId);
        mensajeChatBean.setOrigen(origen);
        // The message is shown and stored locally before the network send, so it appears even if
        // the send later fails.
        mensajeAdapter.add(mensajeChatBean);
        chatDao.insert(mensajeChatBean);
        // For example, with 5 items after adding, this scrolls to position 4, the last one.
        listaMensaje.scrollToPosition(mensajeAdapter.getItemCount() -1);
        // SendMessage copies adminId in its constructor, so switching contacts before the request
        // runs does not change its recipient.
        new SendMessage(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        if (view != null)
        {
            // This listener is registered on ChatAdapter, so view is a contact row and its holder
            // is a ContactoChatCard.
            ContactoChatCard contactoChatCard = (ContactoChatCard)listadoContactos.getChildViewHolder(view);
            if (contactoChatCard != null) {
                CatalogBean contacto = contactoChatCard.getContacto();
                cargarContacto(contacto);
                // The drawer closes only after a valid contact has been loaded.
                drawerLayout.closeDrawer(navviewRigth);
            }else
            {
                Utils.log(TAG , new Exception("contactoChatCard == null"));
            }
        }else
        {
            Utils.log(TAG , new Exception("View == null"));
        }
    }

    private void cargarContacto(CatalogBean contacto)
    {
        if (contacto != null) {
            layoutBotonesChat.setVisibility(View.VISIBLE);
            if (txtPara != null) {
                txtPara.setText(contacto.getDescription());
                // Messages load only when txtPara is present, so the header and the list always
                // name the same contact.
                cargarMensajes(contacto);
            }else
            {
                Utils.log(TAG , new Exception("txtPara == null"));
            }
        }else
        {
            Utils.log(TAG , new Exception("contacto == null"));
        }
    }

    private void cargarMensajes(CatalogBean adminBean)
    {
        // The only place adminId is set, so the send paths aim at the conversation loaded last.
        adminId = adminBean.getId();
        ArrayList<MensajeChatBean> listaMensajesByOrigen = chatDao.getListaMensajesByOrigenId(adminId);

        if (listaMensajesByOrigen != null)
        {
            // The placeholder shows when the contact has no stored messages.
            if (listaMensajesByOrigen.size() > 0) {
                imgEmpty.setVisibility(View.GONE);
            }else
            {
                imgEmpty.setVisibility(View.VISIBLE);
            }

            // A new adapter replaces the previous contact's list instead of updating it.
            mensajeAdapter = new MensajeAdapter(listaMensajesByOrigen  , mContext);
            listaMensaje.setAdapter(mensajeAdapter);
            // For example, 5 stored messages scroll the list to position 4, the newest.
            listaMensaje.scrollToPosition(listaMensajesByOrigen.size() - 1);
        }else
        {
            // A null result from the DAO is treated as an empty conversation, so mensajeAdapter is
            // set either way.
            listaMensajesByOrigen = new ArrayList<>();
            imgEmpty.setVisibility(View.VISIBLE);
            mensajeAdapter = new  MensajeAdapter(listaMensajesByOrigen , mContext);
            listaMensaje.setAdapter(mensajeAdapter);
            listaMensaje.scrollToPosition(listaMensajesByOrigen.size() - 1);
        }
    }

    @Override
    protected void mensajeChatEntrante(MensajeChatBean mensaje) {
        if (mensaje != null)
        {
            // Stored even when the sender is not a listed contact, so a later contacts load can
            // still open that conversation.
            origenDelMensaje = mensaje.getOrigen();
            if (origenDelMensaje != null)
            {
                ChatAdapter adapter = (ChatAdapter) listadoContactos.getAdapter();
                // The conversation switches to the sender only if the contacts adapter is loaded
                // and lists that sender's id.
                if (adapter != null && adapter.contieneContacto(origenDelMensaje.getId()))
                {
                    cargarContacto(origenDelMensaje);
                }
            }
        }
    }

    @Override
    protected void onActualizarEstadoContactoChat() {
        try {
            listAdministradores = chatDao.listaAdmintradores();
            ChatAdapter chatAdapter = new ChatAdapter(mContext , listAdministradores);
            chatAdapter.setListener(this);
            listadoContactos.setAdapter(chatAdapter);
        }catch (Exception e)
        {
            log(ERROR, e);
        }
    }

    private class CargarAdmintradores extends AsyncTask<Void , Void , ChatAdapter>
    {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage("Cargando...");
                pDialog.setCancelable(false);
                pDialog.show();
            }catch (Exception e)
            {
                Utils.log(TAG , e);
            }
        }

        @Override
        protected ChatAdapter doInBackground(Void... params) {
            // Contacts are read and the adapter is built off the main thread; only setAdapter
            // waits for onPostExecute.
            listAdministradores = chatDao.listaAdmintradores();
            return new ChatAdapter(mContext , listAdministradores);
        }

        @Override
        protected void onPostExecute(ChatAdapter chatAdapter) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The listener is set before the adapter is attached, so row taps reach onClick
                // from the first display.
                chatAdapter.setListener(ChatActivity.this);
                listadoContactos.setAdapter(chatAdapter);

                // Opens the conversation of the message the screen was launched for, if that
                // sender is among the loaded contacts.
                if (origenDelMensaje != null && chatAdapter.contieneContacto(origenDelMensaje.getId()))
                {
                    cargarContacto(origenDelMensaje);
                }
            }catch (Exception e)
            {
                Utils.log(TAG , e);
            }
        }
    }

    /**
     * Sends one message to the server off the main thread, to the contact open when it was written.
     */
    private class SendMessage extends AsyncTask<Void , Void , Boolean>
    {
        private String mensaje;
        private long destinoId;

        public SendMessage(String mensaje)
        {
            this.mensaje = mensaje;
            // Captured when the task is built, not when it runs, so it stays tied to the
            // conversation the message was written in.
            this.destinoId = adminId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs on a pool thread; the result tells onPostExecute whether the server accepted
            // the message.
            return NetworkUtilities.sendMessage(mensaje , destinoId , mUsuarioBean);
        }

        @Override
        protected void onPostExecute(Boolean enviado) {
            if (!enviado) {
                // The message stays in the local list and store; the user is only told that the
                // send failed.
                Snackbar.make(drawerLayout, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
