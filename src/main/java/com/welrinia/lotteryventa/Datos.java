/*
 * Edits the bank's profile (name, address, slogan, seller, phone and ticket message) stored in the
 * "perfil" SharedPreferences. onCreate fills each field from preferences, using demo defaults for
 * missing keys. A TextWatcher inserts separators into the phone number as it is typed. Saving
 * requires a name of 3 to 32 characters, commits all six values and returns to Configuracion. The
 * back button and back key return without saving.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Datos extends AppCompatActivity {
    SharedPreferences settings;
	SharedPreferences.Editor editor;
	Button btnVolver,btnGuardar;
	EditText edtDireccion,edtNombre,edtEslogan,edtVendedor,edtTelefono,edtMensaje;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos);
		edtMensaje=(EditText)findViewById(R.id.edtMensaje);
		edtTelefono=(EditText)findViewById(R.id.edtTelefono);
		edtDireccion=(EditText)findViewById(R.id.edtDireccion);
		edtEslogan=(EditText)findViewById(R.id.edtEslogan);
		edtNombre=(EditText)findViewById(R.id.edtNombre);
		edtVendedor=(EditText)findViewById(R.id.edtVendedor);
		edtNombre=(EditText)findViewById(R.id.edtNombre);
		btnVolver=(Button)findViewById(R.id.btnVolver);
		btnGuardar=(Button)findViewById(R.id.btnGuardar);
		settings = getSharedPreferences("perfil", MODE_PRIVATE);
		// One editor is kept for the whole screen; its changes stay pending until commit() in the
		// save handler.
		editor = settings.edit();  
		
		// Each default applies only while its key has never been saved, so a first run shows the
		// demo profile.
		edtNombre.setText(settings.getString("nomb", "Banca Demo@"));
		edtTelefono.setText(settings.getString("telf", "000-000-0000"));
		edtMensaje.setText(settings.getString("msg", "Buena Suerte!!!"));
		edtDireccion.setText(settings.getString("dir", "Direccion Demo"));
		edtEslogan.setText(settings.getString("eslog", "Eslogan Demo"));
		edtVendedor.setText(settings.getString("vend", "Vendedor Demo"));
	
/************* Verifica los datos del Telefono****************************************************************************/
		edtTelefono.addTextChangedListener(new TextWatcher() {
			 String text;
		     int textLength;

		     public void afterTextChanged(Editable arg0) {
		     }

		     public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		     }

		     // Each setText below fires this callback again with the new text. The contains checks
		     // keep the length 1, 5 and 10 insertions from repeating. Example: typing "8" gives
		     // "(8"; typing up to "(8095" gives "(809)5", which re-enters at length 6 and becomes
		     // "(809) 5".
		     public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		       text = edtTelefono.getText().toString();
		       textLength = edtTelefono.getText().length();

		       // Text ending in a dash or space is left as is, so that the user can delete back
		       // through a separator without it being put back.
		       if(text.endsWith("-") || text.endsWith(" ") || text.endsWith(" "))
		         return;

		       if(textLength==1){

		         if(!text.contains("(")){
		        	 // Inserts before the last typed character, so that character stays last;
		        	 // setSelection then moves the cursor to the end.
		        	 edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, "(").toString());
		        	 edtTelefono.setSelection(edtTelefono.getText().length());
		         }

		       }else if(textLength==5){

		         if(!text.contains(")")){
		        	 edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, ")").toString());
		        	 edtTelefono.setSelection(edtTelefono.getText().length());
		         } 

		       }
		       else if(textLength==6){
		    	   // Has no contains guard. It runs right after the ")" insertion re-enters at
		    	   // length 6, and adds the space between area code and number.
		    	   edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, " ").toString());
		    	   edtTelefono.setSelection(edtTelefono.getText().length());
		       }
		       else if(textLength==10){

		         if(!text.contains("-")){
		        	 // Example: "(809) 5551" (10 characters) becomes "(809) 555-1".
		        	 edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, "-").toString());
		        	 edtTelefono.setSelection(edtTelefono.getText().length());
		         } 

		       }else if(textLength==15){ 

		         // Unlike the earlier cases, this runs when a dash is already present. Example:
		         // "(809) 555-12345" becomes "(809) 555-1234-5", and at 18 characters another dash
		         // goes before the last character.
		         if(text.contains("-")){
		        	 edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, "-").toString());
		        	 edtTelefono.setSelection(edtTelefono.getText().length());
		         } 

		       }else if(textLength==18){

		         if(text.contains("-")){
		        	 edtTelefono.setText(new StringBuilder(text).insert(text.length()-1, "-").toString());
		        	 edtTelefono.setSelection(edtTelefono.getText().length());
		         } 
		 
		       }
		     }		
		});

/************* End Verifica los datos del Telefono****************************************************************************/	    
/************* Boton Volver****************************************************************************/

		btnVolver.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();   
	            intent.setClass(Datos.this, Configuracion.class);                                                            
	            startActivity(intent);
	            finish();
	            } 
		});
		
		btnGuardar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only the name is validated; the other five fields are saved as typed, empty text
				// included.
				if (edtNombre.getText().toString().equals("")) showMsg("Nombre de Banca","Debe digitar el nombre de la Banca") ;
				else 
					if (edtNombre.getText().toString().length()<3) showMsg("Nombre de Banca","Debe digitar al menos 3 letras") ;
					else 
						if (edtNombre.getText().toString().length()>32) showMsg("Nombre de Banca","El nombre de la Banca es muy largo, como maximo 32 letras") ;
						else{
					    editor.putString("dir",edtDireccion.getText().toString());
					    editor.putString("nomb", edtNombre.getText().toString());
					    editor.putString("msg", edtMensaje.getText().toString());
					    editor.putString("telf", edtTelefono.getText().toString());
					    editor.putString("eslog", edtEslogan.getText().toString());
					    editor.putString("vend", edtVendedor.getText().toString());
					    // commit() writes synchronously, so the values are on disk before
					    // Configuracion starts and reads them.
					    editor.commit();
					    Intent intent=new Intent(); 
           			    intent.setClass(Datos.this, Configuracion.class);                                                                    
           			    startActivity(intent);
           			     finish();
					    
						}}});
		
/*************en End Boton Volver****************************************************************************/		
		}
		 /**
		  * Informational dialog with a single OK button that only dismisses it; used for the name
		  * validation messages.
		  */
		 void showMsg(String title, String msg) {
			  new AlertDialog.Builder(this)
			    .setTitle(title)
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setMessage(msg)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {}
			   }).show();
			 };

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_datos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

/******************************** BOTON BACK********************/

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Unlike ControlComision, any back key event, repeats included, goes through btnVolver, so
	// leaving never saves the edits.
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        btnVolver.performClick();
        return true;
        }			
	return super.onKeyDown(keyCode, event);
}

/******************************** END BOTON BACK********************/

	}
