// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): the kinds of drawing command of a label design.
package com.norvazo.csjlabellib.command;

public enum LabelCommandId {
    idDrawTextPtrFont, idDrawTextDLFont, idDrawTextLocalFont, idDrawBarCode, idDrawMaxiCode, idDrawPDF417,
    idDrawDataMatrix, idDrawQRCode, idDrawAztec, idDrawGS1DataBar, idDrawNVBitmap, idDrawBitmap, idDrawLine,
    idDrawRect, idFillRect, idDrawCircle, idFillCircle, idDrawPolygon, idFillPolygon, idEmbedRawDesignCommand
}
