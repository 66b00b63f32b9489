/*
 * Shows and edits the commission percentages (per sale and per profit) kept in the COMISION table
 * of the app's SQLite database. onCreate opens the connection, binds the views and loads the
 * stored values into the two labels. The save button validates both inputs, then updates the
 * existing row or inserts one, and reloads the labels. Leaving through the back button or back key
 * closes the connection and returns to Configuracion.
 */
package com.welrinia.lotteryventa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ControlComision extends AppCompatActivity {
    SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Opened once in onCreate and closed only by ProximaActivity, so every query on this screen
	 * shares this one connection until the user leaves.
	 */
	SQLiteDatabase Conn=null;
	Button btnVolver,btnGuardar;
	 /**
	  * Destination written by ProximaActivity just before nextActivity reads it.
	  */
	 Class goClass;
	 EditText edtComXVenta,edtComXBeneficio;
	 DatosEquipos datosEqp;
	 TextView tvComBeneficio,tvComVenta;
	 ModFecha modfecha;
	 int ads;
    boolean adLoaded=false,isAdVideo=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_comision);
		// Same "perfil" preferences file that Datos writes; here it supplies the ads flag and the
		// uf12h value passed to ModFecha.
		settings = getSharedPreferences("perfil", MODE_PRIVATE);
		ads=settings.getInt("ads", 1);
		OpendbConn();
		modfecha=new ModFecha(settings.getInt("uf12h", 0));
		datosEqp=new DatosEquipos(this);
		tvComBeneficio =(TextView)findViewById(R.id.tvComBeneficio);
		tvComVenta=(TextView)findViewById(R.id.tvComVenta);

		btnVolver=(Button)findViewById(R.id.btnVolver);
		btnGuardar=(Button)findViewById(R.id.btnGuardar);
		edtComXVenta=(EditText)findViewById(R.id.edtComXVenta);
		edtComXBeneficio=(EditText)findViewById(R.id.edtComXBeneficio);
		// Runs only after OpendbConn and after the two labels are bound, because it queries Conn
		// and writes into tvComVenta and tvComBeneficio.
		CargaComision();
       
		
		btnVolver.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ProximaActivity(Configuracion.class) ;
				}					
		});
		btnGuardar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Set true when COMISION already holds a row; this chooses UPDATE over INSERT.
				boolean existe=false;
				
				if(edtComXVenta.getText().toString().equals("")){
					datosEqp.showMsg("Introduzca el monto de la comision por venta");
					edtComXVenta.requestFocus();
				}
				else 					
					if(modfecha.isNoNumerico(edtComXVenta.getText().toString())){
						datosEqp.showMsg("El monto de la comision por venta no es valido el valor debe estar entre 0-100");
						edtComXVenta.setText("");
						edtComXVenta.requestFocus();
						}					
					else 					
					   if(edtComXBeneficio.getText().toString().equals("")){
						datosEqp.showMsg("Introduzca el monto de la comision por beneficio");
						edtComXBeneficio.requestFocus();
                           }
					else 
						

						   if(modfecha.isNoNumerico(edtComXBeneficio.getText().toString())){
								datosEqp.showMsg("El monto de la comision por beneficio no es valido el valor debe estar entre 0-100");
								edtComXBeneficio.setText("");
								edtComXBeneficio.requestFocus();
								}	
					
					else {	
						
						
						//comprueba si ya esta grabado registro
						Cursor c =Conn.rawQuery("SELECT ID   FROM  COMISION   ", null);		             
			            // Any row at all counts, whatever its ID.
			            if (c!= null)  if(c.moveToFirst()) existe=true;
			            c.deactivate();c.close();                           			    
		            //end comprueba
			            if(existe) {
			                // The UPDATE has no WHERE, so it rewrites every row. The INSERT always
			                // uses ID 1. Together they keep the table at the single row this
			                // screen creates.
			                Conn.execSQL("UPDATE  COMISION SET COMISXVENTA="
			                       +modfecha.getTextInttVal(edtComXVenta.getText().toString())
			                       +",COMISXGANACIA="+modfecha.getTextInttVal(edtComXBeneficio.getText().toString())+";") ;
			                }
			             else Conn.execSQL("INSERT INTO COMISION (ID,COMISXVENTA,COMISXGANACIA )VALUES (1,"
			            		 +modfecha.getTextInttVal(edtComXVenta.getText().toString())+","
			            		 +modfecha.getTextInttVal(edtComXBeneficio.getText().toString())+");");
						// Clears the inputs and reloads the labels, so the screen shows what was
						// actually stored rather than what was typed.
						edtComXBeneficio.setText("");
						edtComXVenta.setText("");
						CargaComision();
						  }				
		    }
		});
	}
        

	private void CargaComision() {		
           // Only the first row is read; with no rows the labels keep their layout text.
           Cursor c =Conn.rawQuery("SELECT COMISXVENTA,COMISXGANACIA   FROM  COMISION   ", null);		             
           if (c!= null){
               // Si hay registro, muestra las comisiones guardadas
               if(c.moveToFirst()) {
            	   tvComVenta.setText(modfecha.getNumEnt(c.getInt(0))+"%");
            	   tvComBeneficio.setText(modfecha.getNumEnt(c.getInt(1))+"%");			                                   
			   }; 
            };	
      c.deactivate();c.close();                           			    
        }



	/**
	 * Closes the database before starting the next activity, because finish() ends this screen and
	 * nothing else here would close Conn.
	 */
	private void ProximaActivity(Class goclass ) {
		goClass=goclass;
		ClosedbConn();		
		nextActivity();
		}
	
	private void nextActivity() {
		 Intent intent = new Intent();
		 intent.setClass( this, goClass);
		 startActivity(intent);
		 finish();
		 }
	private void OpendbConn() {
			if(Conn==null) {
				 // Path comes from the dbpath string resource; OPEN_READWRITE does not create the
				 // file, so it must already exist. The null check
				 // keeps a second call from opening another connection.
				 Conn=SQLiteDatabase.openDatabase(this.getString(R.string.dbpath), null, SQLiteDatabase.OPEN_READWRITE);

				}
			}
    private void ClosedbConn() {
    	if(Conn!=null) Conn.close();}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
			}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) takes the same path as btnVolver, so the connection
		// is closed. The menu key is consumed and does nothing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
	         btnVolver.performClick();
	            return true;
	        }	
		if ((keyCode == KeyEvent.KEYCODE_MENU)&& event.getRepeatCount() == 0) {	         	            
           return true;        	
	     }
		return super.onKeyDown(keyCode, event);}
	
}
