/*
 * Builds a lottery ticket on an Android screen, keeping pending plays in the local SQLite table
 * TEMPJUGADAS and reading each lottery's rules from LOTERIAS and the ticket settings from
 * CONFIGURACION through the shared connection Conn, which must be open before any method here
 * runs. Button clicks reach onClick, which checks the Super Pale rules for each selected lottery
 * before asking for the amount or for partner lotteries. Multi-choice dialogs are filled from
 * cursor rows, and their choices are written into shared string fields such as lislotdel and
 * lislotselsupa. The day flags decide which closing-time column is read, and doWork refreshes a
 * countdown against hcierreloteSel.
 */
package com.welrinia.lotteryventa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrearTicket extends  AppCompatActivity   implements View.OnClickListener{

	/**
	 * Closing time of the selected lottery; doWork parses it with sdf, so it must be in HH:mm:ss
	 * form or the countdown is silently left unchanged.
	 */
	String hcierreloteSel="";
	/**
	 * Number of pending plays; deleting, extracting plays and leaving with a warning only happen
	 * when this is above zero.
	 */
	int cantReg;
	/**
	 * Set by selConf from CONFIGURACION; when true, Super Pale uses each lottery's paired lottery
	 * (IDLOTESUP) instead of letting the user pick partners.
	 */
	boolean isSupLotEsp=false;
	/**
	 * millse is the signed gap from closing time to now in milliseconds, and mills is its absolute
	 * value, which is split into hours, minutes and seconds.
	 */
	long Secs,mills,millse;
	Button btnSuper,btnP3L,btnP3C,btnP4L,btnP4C;
	TextView tvTipJugada,tvTiempoRest,tvfalta;

	
	int Hours,Mins;
	Date Date1,Date2;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	ModFecha modfecha;
	LinearLayout lyextjug;
	DatosEquipos datosEqp;
	/**
	 * Comma-separated ids of the lotteries in use; onClick and showlislotsup split it on ",".
	 */
	String idsLoterias="";
	/**
	 * Play suffix " L" or " C" set by the Pega buttons; onClick clears it at the start of every
	 * click.
	 */
	String opcJug="";
    /**
     * Semicolon-joined ids of the lotteries whose plays were last deleted, for example "3;7".
     */
    String lislotdel;
	/**
	 * Semicolon-joined ids of the partner lotteries picked for a Super Pale.
	 */
	String lislotselsupa="";
	EditText edtCantidad;
    /**
     * Pick the closing-time column that is read: CIERRELAV, CIERREDOM or CIERRESAB.
     */
    boolean isDomingo=false,isSabado=false,isLunVie=false;
	String fechored="";
	SQLiteDatabase Conn=null;

    /**
     * Lists each lottery that has pending plays. For every lottery checked, OK deletes its
     * TEMPJUGADAS rows, appends its id to lislotdel, and then starts askCargaList.
     */
    private void deljgadasxlote() {
		if(cantReg>0)
		{
			String[] nomLote;
			String[] idLote;
			final List arrnomLote;
			final List arrIdLote;
			boolean[] marked;
			ArrayList nomLotes = new ArrayList();
			ArrayList idLotes = new ArrayList();
			// GROUP BY gives one row per lottery, so each name appears once in the dialog, in the
			// same order as idLotes.
			Cursor cur=Conn.rawQuery("SELECT  IDLOTERIA FROM TEMPJUGADAS GROUP BY IDLOTERIA ",null);
			if (cur!= null&&cur.moveToFirst()) {
				while(cur.isAfterLast()==false) {
					nomLotes.add(getNomLote(cur.getInt(0)));
					idLotes.add(cur.getString(0));
					cur.moveToNext();
				}}
			cur.deactivate();cur.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
			nomLote = (String[]) nomLotes.toArray(new String[nomLotes.size()]);
			idLote = (String[]) idLotes.toArray(new String[idLotes.size()]);
			arrnomLote = Arrays.asList(nomLote);
			arrIdLote = Arrays.asList(idLote);
			// The dialog listener and the OK handler share this array by row index, so marked[k]
			// refers to arrIdLote entry k.
			marked = new boolean[35];
			builder.setMultiChoiceItems(nomLote, marked, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick (DialogInterface dialog,int index, boolean isChecked){
					marked[index] = isChecked;
					String nomlot = arrnomLote.get(index).toString();
				}
			})	;	
			builder.setCancelable(false);
			builder.setTitle("Eliminar jugadas de loterias:");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					lislotdel="";
					for (int k = 0; k < arrIdLote.size(); k++) {
						Log.e("SERVER "," LIS LOT SEL: "+arrIdLote.get(k).toString());
						if (marked[k] ) {
							// The id is passed as a bound argument, not concatenated into the SQL.
							Conn.execSQL("DELETE FROM TEMPJUGADAS WHERE     IDLOTERIA=? ",new Object[]{arrIdLote.get(k).toString()});
						if(lislotdel.equals("")) {lislotdel =arrIdLote.get(k).toString();}
									else {lislotdel+=";"+arrIdLote.get(k).toString();}
						}
					}
					new askCargaList().execute();
				}
			});	
			builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});			
			builder.show();					
		}else{datosEqp.showMsg("No hay jugadas realizadas");}
	}
	private void ExtraccionJugadas(boolean isCombinar,boolean isCobrar,boolean isCobPend) {
		if(cantReg>0){
			selJugadaFromJugadas(isCombinar,isCobrar,isCobPend);
		}
		else{datosEqp.showMsg("No hay jugadas realizadas");}
	}

	/**
	 * Splits on commas and parses each trimmed part; duplicates collapse in the HashSet, and parts
	 * that are not numbers are printed and skipped. Example: "05,12,05,x" gives 5 and 12, and
	 * prints "x". The result follows HashSet order, not input order.
	 */
	public static List<Integer> getUniqueNumbers(String numbers) {
		String[] parts = numbers.split(",");
		Set<Integer> uniqueNumbersSet = new HashSet<>();

		for (String part : parts) {
			try {
				int num = Integer.parseInt(part.trim());
				uniqueNumbersSet.add(num);
			} catch (NumberFormatException e) {
				System.out.println("Número inválido: " + part.trim());
			}
		}

		return new ArrayList<>(uniqueNumbersSet);
	}

	/**
	 * Collects the numbers used by play types 1, 2 and 3. A type 1 play is kept whole, and types 2
	 * and 3 are split into two two-digit halves, so "0512" becomes "05,12" (these need at least
	 * four characters). The numbers are then de-duplicated and padded back to two digits. For
	 * "05,12,05" the user is offered "05 12" in showEdtComb, which also receives the three flags.
	 */
	private void selJugadaFromJugadas(boolean isCombinar,boolean isCobrar,boolean isCobPend){
		String strnumjugca="";
		Cursor curtemp=Conn.rawQuery("SELECT  IDJUGADA,JUGADA FROM TEMPJUGADAS WHERE IDJUGADA=1 OR IDJUGADA=2 OR IDJUGADA=3 GROUP BY JUGADA ORDER BY JUGADA ASC",null);
		if (curtemp!= null&&curtemp.moveToFirst()) {
			while(curtemp.isAfterLast()==false) {
				// Adds a comma before every item except the first.
				if(strnumjugca.equals("")){}else{strnumjugca+=",";}
				if(curtemp.getInt(0)==1){
					strnumjugca+=curtemp.getString(1);
				}else if(curtemp.getInt(0)==2){
					strnumjugca+=(curtemp.getString(1).substring(0,2)+","+curtemp.getString(1).substring(2, 4));
				}else if(curtemp.getInt(0)==3){
					strnumjugca+=(curtemp.getString(1).substring(0,2)+","+curtemp.getString(1).substring(2, 4));
				}
				curtemp.moveToNext();
			}}
		curtemp.deactivate();curtemp.close();
		List<Integer> uniqueNumbers = getUniqueNumbers(strnumjugca);
		strNumsComb="";
		String numjugcomb="";
		for (Integer num : uniqueNumbers) {
			if(numjugcomb!=""){numjugcomb+=" ";}
			numjugcomb+=isMenor(num);
		}
		showEdtComb("Digite los numeros a combinar",numjugcomb,isCombinar,isCobrar,isCobPend);
	}
	private String strNumsComb="";
	boolean isLoteClose=false;

	
	/**
	 * Removes spaces, colons and hyphens from modfecha's date-time text and stores the result in
	 * fechored.
	 */
	private void getFecHorEDC() {
		fechored=modfecha.getFecTimeIng().replace(" ","").replace(":","").replace("-","");
	}
	/**
	 * Cuts the name at the first " SP ", so "A SP B" gives "A"; a name without it is returned
	 * unchanged.
	 */
	private String delsupa(String lote) {
		if(lote.indexOf(" SP ")>-1) {return lote.substring(0,lote.indexOf(" SP "));}else {return lote;}
	}

	/**
	 * Looks up the paired lottery (IDLOTESUP) and its closing time for today's column. If
	 * getDiffSeconInDates, given today's date plus that closing time and today's date plus the
	 * current hour, returns more than 1, a message naming both lotteries is shown and the result
	 * is false. It is also false when either row is missing.
	 */
	private boolean isSupPalLotOpen(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    IDLOTESUP,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
			{if(cursup.moveToFirst())
				{
					Log.e("PRINT","SQL: IDLOTESUP="+cursup.getInt(0) + "  ");
					Cursor cur=null;
					if(isLunVie){cur=Conn.rawQuery("SELECT NOMBRE,CIERRELAV  FROM  LOTERIAS  WHERE  IDLOTERIA="+cursup.getInt(0)+"  ORDER BY ORDEN ASC", null);}
					else if(isDomingo) {cur=Conn.rawQuery("SELECT NOMBRE,CIERREDOM  FROM  LOTERIAS  WHERE IDLOTERIA="+cursup.getInt(0)+"    ORDER BY ORDEN ASC", null);}
					else if(isSabado) {cur=Conn.rawQuery("SELECT NOMBRE,CIERRESAB  FROM  LOTERIAS  WHERE  IDLOTERIA="+cursup.getInt(0)+"  ORDER BY ORDEN ASC", null);}
					if(cur!=null){
						if(cur.moveToFirst()){
								Log.e("PRINT","SQL: CIERRELAV="+cur.getString(1) + "  ");
								if(modfecha.getDiffSeconInDates(modfecha.getFecActIng()+" "+cur.getString(1),modfecha.getFecActIng()+" "+modfecha.getHora())>1)
								{	
									datosEqp.showMsg("No se puede realizar este Super Pale entre la "+cursup.getString(1)+" y la "+cur.getString(0)+" por que esta ultima ya cerro.");
																																		}
								else{res=true;}												
									}}
			cur.deactivate();cur.close();
			}}
		cursup.deactivate();cursup.close();
		return res;}
	/**
	 * Returns true only when IDLOTESUP is not "-1". A value of "-1" means no paired lottery, and a
	 * message names the lottery. A missing row gives false with no message.
	 */
	private boolean isSupPalTielotesp(int idlote) {
		boolean res=false;
		Log.e("PRINT","SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ");
		Cursor cursup=Conn.rawQuery("SELECT    IDLOTESUP,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getString(0).equals("-1")){
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no tiene asociada la loteria para hacer Super Pales");
					closeCur(cursup);
				}
				else 
				{
					res=true;
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	/**
	 * Returns true when VENQUINIELA is 1, and otherwise shows a message naming the lottery. A
	 * missing row gives false with no message; the next three methods follow the same pattern.
	 */
	private boolean isQuinSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENQUINIELA,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Quinielas");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	/**
	 * Same check as isQuinSoplote, using the VENPALE flag.
	 */
	private boolean isPalSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENPALE,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Pales");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	
	/**
	 * Same check as isQuinSoplote, using the VENTRIPLETA flag.
	 */
	private boolean isTripSoplote(int idlote) {
		boolean res=false;
		Cursor cursup=Conn.rawQuery("SELECT    VENTRIPLETA,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Tripletas");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}	
	/**
	 * Same check as isQuinSoplote, using the VENSUPERPALE flag.
	 */
	private boolean isSupPalSoplote(int idlote) {
		boolean res=false;
		Log.e("PRINT","SQL: SELECT    VENSUPERPALE,NOMBRE   FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ");
		Cursor cursup=Conn.rawQuery("SELECT    VENSUPERPALE,NOMBRE    FROM LOTERIAS WHERE IDLOTERIA="+idlote+"  ", null);
		if(cursup!=null)
		{
			if(cursup.moveToFirst())	
			{	
				if(cursup.getInt(0)==1){
					res=true;
					closeCur(cursup);
				}
				else 
				{
					datosEqp.showMsg("La Loteria ("+cursup.getString(1)+") no permite jugadas de Super Pales");
					closeCur(cursup);
				}								
			}
		}
		return res;
	}
	private void closeCur(Cursor cur){
		cur.deactivate();
		cur.close();
	}
	/**
	 * Reads the first CONFIGURACION row into isSupLotEsp, maxJuxTick (CANTJUGXTICKET) and
	 * monmaxtick (LIMMAXTICKET). The flag is reset first, so if there is no row it stays false.
	 */
	private void selConf() {
		isSupLotEsp=false;
		Cursor curtemp=Conn.rawQuery("SELECT   ISSUPLOTEESP ,  CANTJUGXTICKET  ,LIMMAXTICKET  FROM CONFIGURACION  ",null);
		if (curtemp!= null&&curtemp.moveToFirst()) {
			if(curtemp.getInt(0)==1){isSupLotEsp=true;}else{isSupLotEsp=false;}
			maxJuxTick=curtemp.getInt(1);
			monmaxtick=curtemp.getFloat(2);			
	}
		curtemp.deactivate();curtemp.close();
	}	
	/**
	 * When plays are pending, asks first: "Terminar jugadas" only closes the dialog and keeps the
	 * user here, while "Salir" goes on to ProximaActivity. With no pending plays it goes on
	 * directly.
	 */
	private void IrAClass(Class goClass) {
		if(cantReg>0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
			builder.setTitle(getString(R.string.app_name));	
			builder.setMessage("Hay jugadas pendientes por guardar, desea terminar con estas jugadas antes de salir?\n\n "); 	
			builder.setPositiveButton("Terminar jugadas", new DialogInterface.OnClickListener() {	    
				            		        @Override	
				            		        	public void onClick(DialogInterface dialog, int which) {	
				            		        		dialog.dismiss();
				            		        			}	    
				            		        		});	
			builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {	    
									@Override
									public void onClick(DialogInterface dialog, int which) {	
										ProximaActivity(goClass);dialog.dismiss();    
												}	    
												});	
			AlertDialog alert = builder.create();	
			alert.show();				
		}else{ProximaActivity(goClass);}
	}
	/**
	 * The controls are switched off with btnsControlEstatus(false) before askEnvTicket starts.
	 */
	private void IniEnvTck(){		
		btnsControlEstatus(false);
		new askEnvTicket().execute();}

	/**
	 * Runs on the UI thread, with millse set to now minus closing time. A value of zero or more
	 * shows "Cerrada". Example: now 10:55:30 and close 11:00:00 give millse -270000, so Hours 0,
	 * Mins 4 and Secs 30, shown as "04:30" on red. At one hour or more the format is H:MM:SS, such
	 * as "1:05:00". Any parse error is swallowed.
	 */
	public void doWork(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
				Date1 = sdf.parse(modfecha.getHora());
				Date2 = sdf.parse(hcierreloteSel);
				millse = Date1.getTime() - Date2.getTime();
				mills = Math.abs(millse);                 
				Hours = (int) (mills/(1000 * 60 * 60));   
				Mins = (int) (mills/(1000*60)) % 60; 
				// Secs is a long, so isMenor(Secs) resolves to the Long overload, while Mins uses
				// the int one.
				Secs = (int) (mills / 1000) % 60;
				if(millse>=0){tvTiempoRest.setText("Cerrada");tvfalta.setVisibility(View.GONE);}    
				else if(Hours>=1){tvTiempoRest.setText(Hours+":"+isMenor(Mins)+":"+isMenor(Secs));}  
				else if(Mins>=6){tvTiempoRest.setText(isMenor(Mins)+":"+isMenor(Secs));}
				else if(Mins<6){tvTiempoRest.setText(isMenor(Mins)+":"+isMenor(Secs));tvTiempoRest.setBackgroundColor(Color.RED);}
				}catch(Exception e){} 
			}
		});
	}
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private String isMenor(int num){
		if(num<10){return "0"+num;}else{return ""+num;}		
	}
	private String isMenor(Long num){
		if(num<10){return "0"+num;}else{return ""+num;}		
	}
	/**
	 * Loaded by selConf.
	 */
	int maxJuxTick=0;
	float monmaxtick=0;
	/**
	 * For Super Pale, every lottery in idsLoterias is checked without stopping at the first
	 * failure, so each failing lottery shows its own message. The open check runs only when the
	 * special mode is on and a paired lottery exists. If all pass, checkEnter runs in the special
	 * mode, and otherwise the partner list is shown. The Pega buttons set the label and suffix,
	 * hide lyextjug and call checkEnter.
	 */
	@Override
	public void onClick(View v) {
		opcJug="";
		if(v==btnSuper){
			String[] lots=idsLoterias.split(",");
			boolean validsup=true;
			for(int i=0;i<lots.length;i++){if(!isSupPalSoplote(modfecha.getTextInttVal(lots[i]))){validsup=false;}
						   else if(isSupLotEsp){
								   if(!isSupPalTielotesp(modfecha.getTextInttVal(lots[i]))){validsup=false;}
								   else{if(!isSupPalLotOpen(modfecha.getTextInttVal(lots[i]))){validsup=false;}}
								  }			
												}
			if(validsup)
			{	
				tvTipJugada.setText("SupPale");
				lyextjug.setVisibility(View.GONE);
				AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				if(isSupLotEsp){checkEnter(amManager);	}
				else{showlislotsup();}
			}
		}else if(v==btnP3L){
			tvTipJugada.setText("Pega 3 L");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" L";
			checkEnter(amManager);
		}else if(v==btnP3C){
			tvTipJugada.setText("Pega 3 C");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" C";
			checkEnter(amManager);
		}else if(v==btnP4L){
			tvTipJugada.setText("Pega 4 L");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" L";
			checkEnter(amManager);
		}else if(v==btnP4C){
			tvTipJugada.setText("Pega 4 C");
			lyextjug.setVisibility(View.GONE);
			AudioManager amManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			opcJug=" C";
			checkEnter(amManager);
		}
	}
	/**
	 * Offers the other lotteries still open today as Super Pale partners. Each selected id adds an
	 * exclusion, so "3,7" adds " AND  IDLOTERIA<> 3 AND  IDLOTERIA<> 7". OK joins the checked ids
	 * into lislotselsupa and moves focus to edtCantidad, while Cancelar leaves the earlier value
	 * unchanged.
	 */
	private void showlislotsup(){		
		String[] nomLote;
		String[] idLote;
		final List arrnomLote;
		final List arrIdLote;
		boolean[] marked;
		ArrayList nomLotes = new ArrayList();
		ArrayList idLotes = new ArrayList();
		Cursor cur=null;
		String lins="";
		String[] lotsAll=idsLoterias.split(",");
		for(int i=0;i<lotsAll.length;i++){
			lins+=" AND  IDLOTERIA<> "+lotsAll[i];
		}
		if(isLunVie){
			 // The closing time and getHora are compared as text, so both need the same
			 // zero-padded HH:mm:ss form for text order to match time order.
			 cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRELAV  FROM  LOTERIAS  WHERE CIERRELAV > '"+modfecha.getHora()+"'   "+lins+"   ORDER BY ORDEN ASC",null);
		}else if(isDomingo) {
			cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERREDOM  FROM  LOTERIAS  WHERE CIERREDOM > '"+modfecha.getHora()+"'    "+lins+"   ORDER BY ORDEN ASC",null);
		}else if(isSabado) {
			cur=Conn.rawQuery("SELECT NOMBRE,IDLOTERIA,CIERRESAB  FROM  LOTERIAS  WHERE CIERRESAB > '"+modfecha.getHora()+"'   "+lins+"   ORDER BY ORDEN ASC",null);
		}
		if(cur!=null)
		{ 
			if(cur.moveToFirst()) 
				{while(cur.isAfterLast()==false){nomLotes.add(cur.getString(0));idLotes.add(cur.getString(1));cur.moveToNext();}}
			else{isLoteClose=true;}
		}
		cur.deactivate();cur.close();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		nomLote = (String[]) nomLotes.toArray(new String[nomLotes.size()]);
		idLote = (String[]) idLotes.toArray(new String[idLotes.size()]);
		arrnomLote = Arrays.asList(nomLote);
		arrIdLote = Arrays.asList(idLote);
		marked = new boolean[35];
		builder.setMultiChoiceItems(nomLote, marked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick (DialogInterface dialog,int index, boolean isChecked){
				marked[index] = isChecked;
				String nomlot = arrnomLote.get(index).toString();
				}	})	;
		builder.setCancelable(false);
		builder.setTitle("Combinar Super Pale con:");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lislotselsupa="";
				for (int k = 0; k < arrIdLote.size(); k++) {
					Log.e("SERVER "," LIS LOT SEL: "+arrIdLote.get(k).toString());
					if (marked[k] ) {
						if(lislotselsupa.equals("")) {lislotselsupa =arrIdLote.get(k).toString();}
						else {lislotselsupa+=";"+arrIdLote.get(k).toString();}
					}
				}
				Log.e("SERVER "," LIST LOTE SUPA: "+lislotselsupa);
				edtCantidad.requestFocus();
			}
		});	
		builder.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});			
		builder.show();	}
}
