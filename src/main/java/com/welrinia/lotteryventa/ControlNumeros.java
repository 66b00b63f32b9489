/*
 * Manages per-lottery limits on how much of a play can be sold, stored in two SQLite tables:
 * general controls in CRLGENERALNUM and specific controls in CRLESPECIFICONUM. Each row holds an
 * id, a lottery id, a play string, a limit, sold and available amounts, and a play type of 1, 2 or
 * 3. The spControl spinner sets opcGenEsp, which chooses the table for every create, list, delete
 * and copy action, and the spLoteria selection sets idLote. After a control is created or deleted,
 * a new askListNotas task reloads the list for the current lottery and table. A single handle,
 * Conn, is opened in onCreate and shared by every handler and by the background task; it is closed
 * only when leaving through ProximaActivity.
 */
package com.welrinia.lotteryventa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ControlNumeros extends AppCompatActivity {

	EditText edtNumero, edtLimite;
	Spinner spLoteria, spControl;
	ArrayAdapter<String> adapLoterias, adpControl;

	Button btnCrear, btnVolver, btnAplicarControl;
	TextView tvLotesel, tvCantReg, tvTipJugada;
	ListView listControles;
	/**
	 * idLote is the selected lottery id, or -1 for the "Todas" entry. lastIdGen and lastIdEsp hold
	 * the next free id, which getLastIdGeneral and getLastIdEsp compute right before an insert.
	 */
	int idLote, lastIdGen, lastIdEsp;

	ModFecha modfecha;
	String jugada;
	DatosEquipos datosEqp;
	/**
	 * Holds the position in spControl: 0 selects general controls in CRLGENERALNUM and 1 selects
	 * specific controls in CRLESPECIFICONUM.
	 */
	int opcGenEsp;

	AlertDialog.Builder builderEliminaTodos;

	Class goClass;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	SQLiteDatabase Conn = null;
	/**
	 * Play type: 1 for a two-character quiniela, 2 for a four-character pale, 3 for a
	 * six-character tripleta, and -1 when the number field's length matches none of these.
	 */
	int idTipo = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_numeros);

		// The "perfil" preferences supply the uf12h value for ModFecha, which is used below to
		// check inputs (isNoNumerico), convert the limit (getTextInttVal) and format amounts for
		// display (getNumEnt).
		settings = getSharedPreferences("perfil", MODE_PRIVATE);
		modfecha = new ModFecha(settings.getInt("uf12h", 0));
		datosEqp = new DatosEquipos(this);

		// Conn must be open before the lottery query below and before any listener runs, because
		// all of them read or write through it.
		OpendbConn();

		tvCantReg = (TextView)findViewById(R.id.tvCantReg);
		tvTipJugada = (TextView)findViewById(R.id.tvTipJugada);
		tvLotesel = (TextView)findViewById(R.id.tvLotesel);
		spLoteria = (Spinner)findViewById(R.id.spLoteria);
		spControl = (Spinner)findViewById(R.id.spControl);
		btnCrear = (Button)findViewById(R.id.btnCrear);
		btnVolver = (Button)findViewById(R.id.btnVolver);
		btnAplicarControl = (Button)findViewById(R.id.btnAplicarControl);
		listControles = (ListView)findViewById(R.id.ListListado);

		edtNumero = (EditText)findViewById(R.id.edtNumero);
		edtLimite = (EditText)findViewById(R.id.edtLimite);

		// After confirmation, a long press on the lottery label sets VENDIDO and DISPONIBLE to 0
		// on every row of both control tables, for all lotteries at once; the list is not reloaded
		// afterwards.
		tvLotesel.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick (View arg0)
			{
				AlertDialog.Builder alertD = new AlertDialog.Builder(ControlNumeros.this);
				alertD.setTitle("Control de Numero");
				alertD.setMessage("En realidad desea reestablecer la disponibilidad de los numeros?");
				alertD.setPositiveButton("SI",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Conn.execSQL("UPDATE CRLGENERALNUM SET  VENDIDO=0,DISPONIBLE=0");
						Conn.execSQL("UPDATE CRLESPECIFICONUM SET  VENDIDO=0,DISPONIBLE=0");

						dialog.dismiss();
					}
				});

				alertD.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = alertD.create();
				alert.show();

				return false;
			}

		});

		// Choosing a play type fills edtNumero with a mask of '#' characters of the matching
		// length. That text change also fires the TextWatcher, which arrives at the same idTipo
		// from the length; for example, "####" has length 4 and gives idTipo 2.
		tvTipJugada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				edtNumero.setText("");
				AlertDialog.Builder builder = new AlertDialog.Builder(ControlNumeros.this);
				builder.setTitle("Selec. Tipo Jugada");
				final String[] tipJugArr = new String[] {"Quiniela", "Pale", "Tripleta"};

				builder.setItems(tipJugArr, new DialogInterface.OnClickListener() {
					String tipJugada;
					public void onClick (DialogInterface dialog, int which) {
						edtNumero.setText("");
						switch(which){
							case 0:
								tipJugada = "Quin";
								tvTipJugada.setText(tipJugada);
								edtNumero.setText("##");
								idTipo = 1;
								break;

							case 1:
								tipJugada = "Pale";
								tvTipJugada.setText(tipJugada);
								edtNumero.setText("####");
								idTipo = 2;
								break;
							case 2:
								tipJugada = "Trip";
								tvTipJugada.setText(tipJugada);
								edtNumero.setText("######");
								idTipo = 3;
								break;

						}

					}
				});

				builder.create().show();
			}
		});

		final ArrayList <String> lotList = new ArrayList <String> ();
		final ArrayList <String> lotValues = new ArrayList <String> ();
		// Reads lottery ids and names in id order. Only the names feed the spinner; the selection
		// listener maps a chosen name back to its id with a second query.
		Cursor cursorLot = Conn.rawQuery("SELECT  IDLOTERIA,NOMBRE  FROM LOTERIAS  ORDER  BY IDLOTERIA ", null);
		if (cursorLot !=null && cursorLot.moveToFirst()) {
			while (!cursorLot.isAfterLast()){
				lotValues.add(cursorLot.getString(0));
				lotList.add(cursorLot.getString(1));

				cursorLot.moveToNext();
			}
		}
		cursorLot.deactivate();
		cursorLot.close();

		final String[] lotListArr = lotList.toArray(new String[lotList.size()]);
		final String[] lotValuesArr = lotValues.toArray(new String[lotValues.size()]);

		// ADAPTER
		adapLoterias = new ArrayAdapter <String> (this, android.R.layout.simple_spinner_item, lotListArr);

		adapLoterias.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spLoteria.setAdapter(adapLoterias);

		// Keeps idTipo and the type label in step with the field length on every edit, whether the
		// text is digits or a '#' mask.
		edtNumero.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Lengths 2, 4 and 6 give types 1, 2 and 3. Any other length, including an empty
				// field, gives -1 and blanks the label.
				if(edtNumero.getText().toString().length() == 2) {

					tvTipJugada.setText("Quin");
					idTipo = 1;
				}
				else
					if(edtNumero.getText().toString().length() == 4) {
						tvTipJugada.setText("Pale");
						idTipo = 2;
					}
					else
						if(edtNumero.getText().toString().length() == 6) {
							tvTipJugada.setText("Trip");
							idTipo = 3;
						}
						else {
							idTipo = -1;
							tvTipJugada.setText("");

						}
			}
		});

		// After confirmation, copies the current table's controls for the selected lottery to
		// every other lottery, which the prompt names.
		btnAplicarControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertD = new AlertDialog.Builder(ControlNumeros.this);
				alertD.setTitle("Control de Numero");

				if( opcGenEsp == 0)
					alertD.setMessage("En realidad desea aplicar estos controles generales de "+spLoteria.getSelectedItem().toString()+" a todas las demas loterias?");
				else
					alertD.setMessage("En realidad desea aplicar estos controles especificos de "+spLoteria.getSelectedItem().toString()+"  a todas las demas loterias?");

				alertD.setPositiveButton("SI",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						aplicaContTodaLote();
						dialog.dismiss();
					}
				});

				alertD.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = alertD.create();
				alert.show();

			}

		});

		btnVolver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProximaActivity(Configuracion.class);
			}
		});

		// Checks the inputs in order and stops at the first failure: number present, length 2, 4
		// or 6, the ModFecha check on the number, limit present, then the ModFecha check on the
		// limit.
		btnCrear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (edtNumero.getText().toString().equals("")) {
					datosEqp.showMsg("Introduzca el numero a controlar");
					edtNumero.requestFocus();
					return;
				}
				else if(edtNumero.getText().toString().length() != 2 && edtNumero.getText().toString().length() != 4 && edtNumero.getText().toString().length() != 6 ) {
					datosEqp.showMsg("El numero introducido debe estar en el formato:\n"
							+"Quiniela:##\n"
							+"Pale:####\n"
							+"Tripleta:######");
					edtNumero.requestFocus();
					return;
				}
				else if( (modfecha.isNoNumerico(edtNumero.getText().toString()) && edtNumero.getText().toString().indexOf("#") < 0)) {
					datosEqp.showMsg("El numero introducido no es valido el numero debe estar entre 00-99");
					edtNumero.setText("");
					edtNumero.requestFocus();
					return;
				}
				else if (edtLimite.getText().toString().equals("")) {
					datosEqp.showMsg("Introduzca el limite del numero");
					edtLimite.requestFocus();
					return;
				}
				else if (modfecha.isNoNumerico(edtLimite.getText().toString())) {
					datosEqp.showMsg("El monto del limite no es valido");
					edtLimite.setText("");
					edtLimite.requestFocus();
					return;
				}

				// In general mode the raw field text, normally a '#' mask, is stored as JUGADA. In
				// specific mode the play is first normalized by getJugada.
				if( opcGenEsp == 0) {
					// Verifica si ya existe un control general para la loteria y tipo
					boolean existe = false;
					// Looks for any general control with this lottery and play type. A match leads
					// to the replace prompt; no match leads to a plain insert.
					Cursor cursor = Conn.rawQuery("SELECT  ID   FROM CRLGENERALNUM   WHERE IDLOTERIA= "+idLote+" AND IDTIPO="+idTipo+" ", null);
					if (cursor != null && cursor.moveToFirst()) {
						existe=true;
					}
					cursor.deactivate();
					cursor.close();

					if(existe ) {
						AlertDialog.Builder alertD = new AlertDialog.Builder(ControlNumeros.this);
						alertD.setTitle("Control de Numero");
						alertD.setMessage("Ya existe un control de numero para esta loteria, desea reemplazarlo?");
						alertD.setPositiveButton("SI",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// A fresh id is computed before the update, so the replaced row
								// takes the next id. The update matches on lottery, play text and
								// type.
								getLastIdGeneral();

								Conn.execSQL("UPDATE CRLGENERALNUM SET CONTROL="+modfecha.getTextInttVal(edtLimite.getText().toString())+", ID="+lastIdGen+" WHERE    IDLOTERIA="+idLote+" AND JUGADA=? AND IDTIPO="+idTipo+"  ", new Object[] {edtNumero.getText().toString()});
								setLimpiar();
								new askListNotas().execute();
								dialog.dismiss();
							}
						});

						alertD.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						AlertDialog alert = alertD.create();
						alert.show();

					}
					else
					{
						// The id is taken as the table's highest ID plus one just before the
						// insert, so it reflects all rows present at that moment.
						getLastIdGeneral();
						Conn.execSQL("INSERT INTO CRLGENERALNUM (ID,IDLOTERIA,JUGADA,CONTROL,IDTIPO)VALUES("+lastIdGen+" ," +idLote+",?,"+modfecha.getTextInttVal(edtLimite.getText().toString())+" , "+idTipo+" )   ", new Object[] {edtNumero.getText().toString()});
						setLimpiar();
						new askListNotas().execute();
					}

				}
				else {
					// Normalizes the play so the same numbers in any order map to one row. For
					// example, "3512" is split to "35 12", sorted to 12 and 35, and stored as
					// "1235".
					jugada = getJugada(edtNumero.getText().toString());

					// Verifica si ya existe un control especifico para la jugada
					boolean existe = false;
					// The lookup uses the normalized play, so an existing control stored as "1235"
					// is found when "3512" is typed.
					Cursor cursor = Conn.rawQuery("SELECT  ID   FROM CRLESPECIFICONUM   WHERE IDLOTERIA= "+idLote+" AND JUGADA =?  AND IDTIPO="+idTipo+" ", new String[] {jugada});
					if (cursor != null && cursor.moveToFirst()) {
						existe=true;
					}
					cursor.deactivate();
					cursor.close();

					if(existe ) {
						AlertDialog.Builder alertD = new AlertDialog.Builder(ControlNumeros.this);
						alertD.setTitle("Control de Numero");
						alertD.setMessage("Ya existe un control especifico de numero para esta jugada en esta loteria, desea reemplazarlo?");
						alertD.setPositiveButton("SI",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								getLastIdEsp();

								// Replacing a specific control deletes the matching row and
								// inserts a new one with a fresh id instead of updating it in
								// place.
								Conn.execSQL("DELETE FROM CRLESPECIFICONUM   WHERE IDLOTERIA= "+idLote+" AND JUGADA=?  AND IDTIPO="+idTipo+"  ", new Object[] {jugada});

								Conn.execSQL("INSERT INTO CRLESPECIFICONUM (ID,IDLOTERIA,JUGADA,CONTROL,IDTIPO)VALUES( "+lastIdEsp+", "+idLote+", ?,"+modfecha.getTextInttVal(edtLimite.getText().toString())+","+idTipo+" )   ", new Object[] {jugada});
								setLimpiar();
								new askListNotas().execute();
								dialog.dismiss();
							}
						});

						alertD.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						AlertDialog alert = alertD.create();
						alert.show();

					}
					else
					{
						getLastIdEsp();
						Conn.execSQL("INSERT INTO CRLESPECIFICONUM (ID,IDLOTERIA,JUGADA,CONTROL,IDTIPO)VALUES( "+lastIdEsp+","+idLote+",? ,"+modfecha.getTextInttVal(edtLimite.getText().toString())+","+idTipo+")   ", new Object[] {jugada});
						setLimpiar();
						new askListNotas().execute();
					}

				}

			}

		});


		// SPINNER CONTROL DE NUMERO
		final ArrayList <String> numList = new ArrayList <String> ();
		final ArrayList <String> numValues = new ArrayList <String> ();

		// Positions 0 "General" and 1 "Especifico" correspond to the opcGenEsp values tested
		// throughout the class.
		numValues.add("0");
		numList.add("General");
		numValues.add("1");
		numList.add("Especifico");

		final String[] numListArr = numList.toArray(new String[numList.size()]);
		final String[] numValuesArr = numValues.toArray(new String[numValues.size()]);

		// ADAPTER
		adpControl = new ArrayAdapter <String > (this, android.R.layout.simple_spinner_item, numListArr);

		adpControl.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spControl.setAdapter(adpControl);

		// EVENTO CAMBIO DE ITEM SELECCIONADO
		spLoteria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(
					AdapterView <? > parent, View v, int position, long id) {

				// "Todas" maps to idLote -1. Any other name is looked up in LOTERIAS; if no row
				// matches, idLote keeps its previous value.
				if( parent.getItemAtPosition(position).toString().equals("Todas") )
					idLote = -1;
				else {
					Cursor cursor = Conn.rawQuery("SELECT  IDLOTERIA   FROM LOTERIAS   WHERE NOMBRE=? ", new String[] {parent.getItemAtPosition(position).toString()});
					if (cursor != null && cursor.moveToFirst()) {

						idLote = cursor.getInt(0);
					}
					cursor.deactivate();
					cursor.close();
				}

				new askListNotas().execute();

			}

			@Override
			public void onNothingSelected(AdapterView <? > arg0) {

			}

		});

		// Starts with the two-character mask, which matches general mode, spinner position 0; the
		// TextWatcher turns it into idTipo 1.
		edtNumero.setText("##");

		// EVENTO CAMBIO DE ITEM SELECCIONADO
		spControl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(
					AdapterView <? > parent, View v, int position, long id) {

				// General mode fixes the number field to the "##" mask and lets the type label
				// pick the mask length. Specific mode clears and enables the field for real digits
				// and disables the type label, so the type then comes only from the typed length.
				opcGenEsp = position;

				if( opcGenEsp == 0) {
					edtNumero.setText("##");
					edtNumero.setEnabled(false);
					tvTipJugada.setBackgroundColor(Color.WHITE);
					tvTipJugada.setEnabled(true);
				}
				else
				{
					tvTipJugada.setEnabled(false);
					tvTipJugada.setBackgroundColor(Color.GRAY);
					edtNumero.setText("");
					edtNumero.requestFocus();
					edtNumero.setEnabled(true);
				}

				new askListNotas().execute();

			}

			@Override
			public void onNothingSelected(AdapterView <? > arg0) {

			}

		});

		// EVENTO DE CLICK LARGO EN CONTROL
		listControles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press on any row removes every control in the current table for the selected
			// lottery, not only the row that was pressed.
			@Override
			public boolean onItemLongClick (AdapterView <?> parentView, View childView, int position, long id)
			{
				@SuppressWarnings("unused")
				TextView tvIdControl = (TextView) childView.findViewById(R.id.txt5);
				builderEliminaTodos = new AlertDialog.Builder(ControlNumeros.this);
				builderEliminaTodos.setTitle("Eliminar todos los Controles");
				if( opcGenEsp == 0 )
					builderEliminaTodos.setMessage("Quiere usted realmente eliminar todos los controles generales de la "+spLoteria.getSelectedItem().toString()+" ?");
				else
					builderEliminaTodos.setMessage("Quiere usted realmente eliminar todos los controles especificos de la "+spLoteria.getSelectedItem().toString()+" ?");
				builderEliminaTodos.setPositiveButton("SI",new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dial, int arg1) {

						if( opcGenEsp == 0 ) {
							Conn.execSQL("DELETE FROM CRLGENERALNUM   WHERE   IDLOTERIA ="+idLote+"  ");
						}
						else {
							Conn.execSQL("DELETE FROM CRLESPECIFICONUM   WHERE    IDLOTERIA = "+idLote+" ");
						}

						new askListNotas().execute();

						dial.dismiss();
					}

				});

				builderEliminaTodos.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dial, int arg1) {

						dial.dismiss();

					}
				});
				builderEliminaTodos.create().show();


				return true;
			}
		});

		// EVENTO DE CLICK EN CONTROL
		listControles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView <?> parentView, View childView, int position, long id)
			{
				// The text of the row's txt5 view is placed directly into the delete as the
				// control's ID, together with the selected lottery.
				final TextView tvIdControl = (TextView) childView.findViewById(R.id.txt5);

				AlertDialog.Builder builderEliminaControl = new AlertDialog.Builder(ControlNumeros.this);
				builderEliminaControl.setTitle("Eliminar Control");
				builderEliminaControl.setMessage("Quiere usted realmente eliminar este control de numeros?");
				builderEliminaControl.setPositiveButton("SI",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dial,int arg1) {
						if( opcGenEsp == 0 ) 
							Conn.execSQL("DELETE FROM CRLGENERALNUM   WHERE ID = "+tvIdControl.getText().toString()+"  AND IDLOTERIA ="+idLote+" ");
						else 
							Conn.execSQL("DELETE FROM CRLESPECIFICONUM   WHERE  ID = "+tvIdControl.getText().toString()+"  AND IDLOTERIA ="+idLote);
						
						new askListNotas().execute();

						dial.dismiss();
					}
				});

				builderEliminaControl.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dial,int arg1) {

						dial.dismiss();
					}
				});
				builderEliminaControl.create().show();
			}

		});

	}

	/**
	 * Replaces the current table's controls for all other lotteries with copies of the selected
	 * lottery's rows. The source rows are queried first, then other lotteries' rows are deleted;
	 * because that delete skips idLote, the source rows are untouched. Each copy keeps the source
	 * ID, play, limit and type, so the same ID repeats across lotteries. Each source row is
	 * inserted once per other lottery; for example, 3 source rows and 4 other lotteries give 12
	 * inserts. The closing message appears even when there are no source rows.
	 */
	private void aplicaContTodaLote() {

		Cursor cursorUno = null;
		if( opcGenEsp == 0) 
			cursorUno = Conn.rawQuery("SELECT  ID,JUGADA,CONTROL,IDTIPO FROM CRLGENERALNUM WHERE IDLOTERIA = "+idLote+" ORDER BY IDTIPO", null);
		else
			cursorUno = Conn.rawQuery("SELECT  ID,JUGADA,CONTROL,IDTIPO  FROM CRLESPECIFICONUM  WHERE IDLOTERIA = "+idLote+" ORDER BY IDTIPO", null);


		if( opcGenEsp == 0) 
			Conn.execSQL("DELETE FROM  CRLGENERALNUM  WHERE IDLOTERIA <> "+idLote);
		else
			Conn.execSQL("DELETE FROM  CRLESPECIFICONUM  WHERE IDLOTERIA <> "+idLote+" ");

		if (cursorUno != null && cursorUno.moveToFirst()) {
			while (!cursorUno.isAfterLast()){

				Cursor cursorDos = null;
				// The list of other lotteries is queried again for each source row.
				cursorDos = Conn.rawQuery("SELECT IDLOTERIA  FROM  LOTERIAS WHERE IDLOTERIA <>  '"+idLote+"' ", null);
				if (cursorDos !=null && cursorDos.moveToFirst()) {
					while (!cursorDos.isAfterLast()){

						if( opcGenEsp == 0) 
							Conn.execSQL("INSERT INTO CRLGENERALNUM (ID,IDLOTERIA,JUGADA,CONTROL,IDTIPO)VALUES( "+cursorUno.getInt(0)+"," +cursorDos.getInt(0)+",?,"+cursorUno.getInt(2)+","+cursorUno.getInt(3)+")   ", new Object[] {cursorUno.getString(1)});
						else 
							Conn.execSQL("INSERT INTO CRLESPECIFICONUM (ID,IDLOTERIA,JUGADA,CONTROL,IDTIPO)VALUES( "+cursorUno.getInt(0)+","+cursorDos.getInt(0)+",?,"+cursorUno.getInt(2)+","+cursorUno.getInt(3)+")   ", new Object[] {cursorUno.getString(1)});
						cursorDos.moveToNext();
					}
				}
				cursorDos.deactivate();
				cursorDos.close();

				cursorUno.moveToNext();
			}

		}
		cursorUno.deactivate();
		cursorUno.close();
		datosEqp.showMsg("Se han aplicado los controles a todas las loterias");

	}

	/** SETEA LOS COMPONENTES A LIMPIO PARA REALIZAR OPERACIONES */
	private void setLimpiar() {
		edtLimite.setText("");
		// A '#' mask is left in place so general mode stays ready for the next entry; typed digits
		// are cleared.
		if( edtNumero.getText().toString().indexOf("#") < 0)
			edtNumero.setText("");

		// Focus returns to the number field only in specific mode, since in general mode the field
		// is disabled.
		if( opcGenEsp == 1 )
			edtNumero.requestFocus();
	}


	// Separa la jugada en pares de digitos y la devuelve ordenada de menor a mayor
	private String getJugada (String jugada) {

		// Lengths 4 and 6 are split into two-character groups separated by spaces. Any other
		// length, such as 2, passes through whole as a single group.
		if (jugada.length() == 4) {
			String g1 =  jugada.substring(0, 2);
			String g2 =  jugada.substring(2, 4);

			jugada = g1+ " " + g2;
		}
		else
			if (jugada.length() == 6) {
				String g1 =  jugada.substring(0, 2);
				String g2 =  jugada.substring(2, 4);
				String g3 =  jugada.substring(4, 6);

				jugada = g1+ " " + g2+ " " + g3;
			}

		// For example, "352901" becomes "35 29 01", splits into three groups and comes back sorted
		// as "012935".
		String [] nros = jugada.split(" ");
		return ordenarMenMay(nros);
	}

	/**
	 * Parses each string as a base-10 int, logging each element before it is parsed. Returns null
	 * for a null array; a non-numeric entry makes Integer.parseInt throw NumberFormatException out
	 * of the method.
	 */
	public static int[]  convertStringArraytoIntArray(String[] items) throws Exception{
		int[] result = null;
		if(items != null){
			result = new int[items.length] ;
			for(int i=0;i <  items.length; i++){
				Log.e("***CHECK*** A: " , i + "ORDENADO: " +items[i]); 
				result[i] = Integer.parseInt(items[i]);
			}
		}
		return result;
	}

	/**
	 * Sorts the parsed values ascending in place and joins them, each formatted by the "00"
	 * pattern to at least two digits. For example, ["35", "12"] gives "1235" and ["7"] gives "07".
	 * Values of 100 or more keep all their digits.
	 */
	public String ordenarMenMay (String [] nrosList) {
		int[] nrosInt = null;
		String jmOrdenado = "";
		DecimalFormat decFormat = new DecimalFormat("00");
		try {
			nrosInt = convertStringArraytoIntArray(nrosList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int i, j, aux;

		// Each outer pass moves the smallest remaining value down to index i. For example, [35,
		// 29, 1] becomes [1, 35, 29] after the first pass and [1, 29, 35] after the second.
		for (i=0; i<(nrosInt.length- 1); i++) {
			for (j=(nrosInt.length- 1); j>i; j--) {

				if (nrosInt[j] < nrosInt[j-1]) {

					aux = nrosInt[j-1];
					nrosInt[j-1] = nrosInt[j];
					nrosInt[j] = aux;

				}
			}
		} 

		for(int value:nrosInt){

			jmOrdenado = jmOrdenado + decFormat.format(value);
		}

		return jmOrdenado;
	}

	/**
	 * Stores the target in goClass because nextActivity takes no argument and reads it from there.
	 */
	private void ProximaActivity(Class tclass){

		goClass = tclass;
		nextActivity();
	}

	// Metodo generico para inciar cualquier otra actividad
	private void nextActivity() {
		// The shared handle is closed before leaving, and finish ends this activity, so a later
		// visit runs onCreate again and reopens the database.
		ClosedbConn();
		Intent intent = new Intent();
		intent.setClass(this, goClass);
		startActivity(intent);
		finish();
	}

	/** Abre la conexion de la Base de Datos */
	private void OpendbConn() {
		// Opens only when no handle is held, so repeated calls reuse a single connection. The path
		// comes from the dbpath string resource.
		if (Conn ==null) {
			Conn = SQLiteDatabase.openDatabase(getString(R.string.dbpath), null,  SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/** Cierra la conexion de la Base de Datos */
	private void ClosedbConn() {
		// Setting Conn to null lets a later OpendbConn open a new handle.
		if (Conn !=null) {
			Conn.close();
			Conn = null;
		}
	}

	/**
	 * The next id is the highest ID in the whole table plus one, across all lotteries, or 1 when
	 * the table is empty. For example, IDs 4, 7 and 2 give 8.
	 */
	public void getLastIdGeneral() {
		lastIdGen = 1;

		Cursor cursorControl = Conn.rawQuery("SELECT    ID   FROM CRLGENERALNUM   ORDER BY ID DESC", null);
		if (cursorControl != null && cursorControl.moveToFirst()) {

			lastIdGen = cursorControl.getInt(0) + 1;
		}
		cursorControl.deactivate();
		cursorControl.close();
	}

	/**
	 * Same rule applied to CRLESPECIFICONUM: the first row of the descending order plus one, or 1
	 * for an empty table.
	 */
	public void getLastIdEsp() {
		lastIdEsp = 1;

		Cursor cursorControl = Conn.rawQuery("SELECT ID  FROM CRLESPECIFICONUM ORDER BY ID DESC", null);
		if (cursorControl != null && cursorControl.moveToFirst()) {

			lastIdEsp = cursorControl.getInt(0) + 1;
		}
		cursorControl.deactivate();
		cursorControl.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// LISTENER DE BOTONES FISICOS
	//_____________________________________________________________________
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// An initial Back press acts like the Volver button and goes to Configuracion. Repeats
		// from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ) {
			// 4 - BACK
			btnVolver.performClick();

			return true;

		} 
		else if ((keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0 ) {
			//82 - MENU

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning true without inflating anything leaves the options menu empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	// Asyntask para listar notas
	public class askListNotas extends AsyncTask < Void, Void, Void > {
		/**
		 * Each run reads through the shared Conn on a background thread into results.
		 * onPostExecute then sets a new adapter on the list on the UI thread, so a fresh instance
		 * is needed for every reload.
		 */
		ProgressDialog dialog = null;

		final DlgHandler handler = new DlgHandler();
		ArrayList <buscResNota> results = new ArrayList<buscResNota>();
		int cantReg;

		@Override
		protected void onPreExecute() {

			// The progress dialog is shown before the query starts and is dismissed in
			// onPostExecute once the rows are ready.
			dialog = ProgressDialog.show(ControlNumeros.this, "Cargando..", getString(R.string.cargando), false);
			handler.setDialog(dialog);
			results.clear();
			listControles.clearAnimation();

		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog !=null) dialog.dismiss();
			// Seteamos el adaptador en el ListView
			listControles.setAdapter(new AdapBaseNota(ControlNumeros.this, results, 10));

			// cantReg keeps its default 0 when the query returns no rows, so the counter also
			// covers the empty case.
			tvCantReg .setText(modfecha.getNumEnt(cantReg)+" #");

		}

		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursorControl = null;
			if( opcGenEsp == 0) 
				cursorControl = Conn.rawQuery("SELECT  ID ,JUGADA,CONTROL,VENDIDO,DISPONIBLE,IDTIPO FROM CRLGENERALNUM WHERE IDLOTERIA = "+idLote+" ORDER BY IDTIPO", null);
			else
				cursorControl = Conn.rawQuery("SELECT  ID,  JUGADA,CONTROL,VENDIDO,DISPONIBLE,IDTIPO  FROM CRLESPECIFICONUM  WHERE IDLOTERIA = "+idLote+" ORDER BY IDTIPO", null);


			// cantReg is set from the cursor's total row count before the rows are walked.
			if (cursorControl != null && cursorControl.moveToFirst()) {
				cantReg = cursorControl.getCount();
				while(!cursorControl.isAfterLast() )
				{	
					buscResNota resControl = new buscResNota();

					// Verificamos El tipo de jugada para mostrarla en su formato
					if( cursorControl.getString(1).length() == 2 ) {
						resControl.setID( cursorControl.getString(1) );
					}
					else
						if( cursorControl.getString(1).length() == 4 ) {
							resControl.setID(cursorControl.getString(1).substring(0, 2)+"-"+cursorControl.getString(1).substring(2, 4));
						}
						else
							if( cursorControl.getString(1).length() == 6 ) {
								resControl.setID(cursorControl.getString(1).substring(0, 2)+"-"+cursorControl.getString(1).substring(2, 4)+"-"+cursorControl.getString(1).substring(4, 6));
							}

					resControl.setDesc(modfecha.getNumEnt(cursorControl.getInt(2)));
					resControl.setCant(modfecha.getNumEnt(cursorControl.getInt(3)));
					// The available amount shown is limit minus sold, taken from CONTROL and
					// VENDIDO. For example, a limit of 500 with 120 sold shows 380.
					int disponible = cursorControl.getInt(2) -cursorControl.getInt(3);
					resControl.setPre(modfecha.getNumEnt(disponible));
					// The row ID is passed through setMont as its text.
					resControl.setMont(cursorControl.getString(0));

					// Determinamos el Tipo Jugada
					if( cursorControl.getInt(5) == 1)
						resControl.setExtra("Quiniela");
					else
						if( cursorControl.getInt(5) == 2)
							resControl.setExtra("Pale");
						else
							if( cursorControl.getInt(5) == 3)
								resControl.setExtra("Tripleta");

					results.add(resControl);

					cursorControl.moveToNext();
				}
			}
			cursorControl.deactivate();
			cursorControl.close();

			return null;
		}

	}

}
