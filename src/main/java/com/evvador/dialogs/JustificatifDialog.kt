package com.evvador.dialogs

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.model.Justificatif
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

/**
 * Permet de faire une demande d'impression d'un justificatif.
 */
class JustificatifDialog(private val ctx: Context, private val ticket: NoteTicket) : MyDialog(ctx, View.inflate(ctx, R.layout.justificatif_dialog, null)) {

    companion object {
        var TAG = "JustificatifDialog"
    }

    private var totalTTC = ticket.totalTTC
    private val numberPickerService: NumberPicker
    private val libelle: EditText
    private val amount: EditText
    private val lessBtn : Button
    private val moreBtn : Button
    private val nb : EditText


    init {
        numberPickerService = view.findViewById(R.id.numberPicker1)
        libelle  = view.findViewById(R.id.editText1)
        amount  = view.findViewById(R.id.editText2)
        lessBtn  = view.findViewById(R.id.lessBtn)
        moreBtn  =  view.findViewById(R.id.moreBtn)
        nb  =  view.findViewById(R.id.numberPicker2)

        properInit()
    }

    override fun cancel() {
        dismiss()
    }

    fun print() {
        // Nombre de justificatifs à imprimer
        try {
            val number = nb.text.toString().toInt()
            // On récupère le libellé des justificatifs
            // On supprime les espaces AVANT ET APRES le libellé
            val libelleText = libelle.text.toString().trim { it <= ' ' }
            if (libelleText.length == 0) {
                AlertView.showError(R.string.error_retry, ctx)
                return
            }

            // On enregistre ce libellé dans les préférences générales (comme ça à la prochaine ouverture on aura
            // le libellé qui a été utilisé)
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, libelleText)

            // Valeur unitaire des justificatifs
            val montant = amount.text.toString().toFloat()
            // A unit amount of zero or below is rejected with the same error as an amount that
            // exceeds the remainder.
            if (montant <= 0) {
                AlertView.showError(R.string.justificatif_error_1, ctx)
                return
            }

            // Récupérer le total pour le service en cours (car on ne peut pas créer des justificatifs
            // dont la somme dépasse le montant du service)
            val totalService = (montant * number)

            // Vérification de la cohérence (montant <= total restants)
            if (totalService <= totalTTC){
                val listJustificatif : java.util.ArrayList<Justificatif> = java.util.ArrayList()

                // Création de la liste de justificatifs
                for (i in 0 until number) {
                    // Le dernier justificatif va prendre la différence entre le prix total et toutes les parts
                    // déjà attribuées
                    val valueAttributed = if (number>1 && i==number-1)  ( totalTTC- (montant*(number-1)) ) else montant

                    listJustificatif.add(
                        Justificatif(ticket,
                        numberPickerService.value,
                        Tools.round(valueAttributed,2) ,
                        libelleText)
                    )
                }

                // On met les justificatifs en file d'attente pour l'impression
                MyApplication.getInstance().printService.justificatif(listJustificatif)
                cancel()
            }
            // Prix dépassé
            else AlertView.showError(R.string.justificatif_error_1, ctx)
        }
        // Erreur de saisi
        catch (e: Exception) { AlertView.showError(R.string.error_retry, ctx) }
    }

    private fun properInit (){
        // Définir le titre de la dialog
        setTitle(R.string.justificatifs)
        // Définir le sous titre de la dialog
        // ( Donc le numéro du ticket et son prix)
        setSubTitle(ticket.identification + " / "  + Tools.roundDecimals(ctx,ticket.totalTTC) + MerchantAccount.getInstance().currency.symbol)

        // Montant déjà couvert par des justificatifs pour ce ticket
        val total =  MyApplication.getInstance().database.justificatifSignatureHelper.getCumulForTicket(ticket.ticketReference)

        // On définit le total restant = TOTAL - déjà utilisé
        totalTTC = totalTTC - total
        // The remainder is rounded to 2 decimals so that float residue such as 0.0000001 does not
        // count as money still to cover.
        totalTTC = Tools.round(totalTTC, 2)

        // Si la somme du TOTAL - déjà utilisé est zéro => il n'y a plus de justificatifs
        if(totalTTC <= 0.0f){
            AlertView.showError(R.string.justificatif_error_2, ctx)
        } else {
            Debug.d(TAG, "JustificatifDialog note $totalTTC")

            /// Le nombre de couverts
            val p = ticket.getPeopleInformation(ctx)
            // Définir la borne MAX du sélectionneur de couverts
            numberPickerService.maxValue = if (p != null) Integer.valueOf(p.firstValue) else 99
            numberPickerService.minValue = 1
            numberPickerService.setWrapSelectorWheel(false)

            val one = "1"
            // Mettre "1" comme valeur par défaut du sélectionneur de couverts
            nb.setText(one)

            // Mettre le prix qu'il reste comme valeur par défaut dans le prix unitaire des justificatifs
            amount.setText("" + totalTTC)
            libelle.setText(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, ctx.getString(R.string.prestations)))

            // onClick du bouton "<"
            lessBtn.setOnClickListener {
                val c = nb.text.toString().toIntOrNull() ?: return@setOnClickListener
                if(c > 1 ) {
                    val x = c-1
                    nb.setText(""+x)
                    // Changing the count resets the unit amount to an even share of the remainder,
                    // for example 10.00 / 3 = 3.33.
                    amount.setText("" + java.math.BigDecimal(totalTTC.toString()).divide(java.math.BigDecimal(x), 2, java.math.RoundingMode.DOWN))
                }
            }

            // onClick du bouton ">"
            moreBtn.setOnClickListener {
                val c = nb.text.toString().toIntOrNull() ?: return@setOnClickListener
                // The count goes up to 30 with the buttons, but a larger value typed into the
                // field is not limited here.
                if(c < 30 ) {
                    val x = c+1
                    nb.setText(""+x)
                    amount.setText("" + java.math.BigDecimal(totalTTC.toString()).divide(java.math.BigDecimal(x), 2, java.math.RoundingMode.DOWN))
                }
            }

            // Définir le listener sur le bouton "annuler"
            setNegativeListener {    cancel()  }
            // Définir le listener sur l'appelle du service
            setPositiveListener {   print()  }

            // onClick sur le clavier "Entrer" => impression du justificatif
            amount.setOnEditorActionListener  { _, _, _ ->
                print()
                // Returning false lets the editor action also run its default behaviour after
                // printing.
                false
            }

            // Masquer le clavier android à l'ouverture de la dialog
            val window = get().window!!
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            show()
        }
    }
}
