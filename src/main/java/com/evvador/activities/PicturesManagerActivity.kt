/*
 * Keeps a folder of up to 20 JPEG pictures in the app's external files directory and shows them in
 * a grid. onCreate builds the views, creates the folder and loads whatever files are already in
 * it. Pictures chosen in the system picker arrive in onActivityResult and are resized and written
 * to the folder on a worker thread. The grid is then refreshed on the UI thread. listPicture is
 * the shared list behind the adapter, so every add, delete or clear changes it and then calls
 * notifyDataSetChanged.
 */
package com.evvador.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvador.R
import com.evvador.adapter.PicturesManagerAdapter
import com.evvador.adapter.PicturesManagerAdapter.Picture
import com.evvador.adapter.PicturesManagerAdapter.PictureSelected
import com.evvador.dialogs.ConfirmDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.manager.OrientationManager
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * Receives picker results as the ActivityResultCallback and selection changes from the adapter as
 * PictureSelected, so both flows come back into this class.
 */
class PicturesManagerActivity : MyAppCompatActivity(), ActivityResultCallback<ActivityResult>,
    PictureSelected {


    /**
     * Registered in onCreate, before the activity is started, because registerForActivityResult
     * may not be called once the activity is running.
     */
    private lateinit var someActivityResultLauncher: ActivityResultLauncher<Intent>
    private val ctx: Activity = this@PicturesManagerActivity
    private val TAG = PicturesManagerActivity::class.java.simpleName

    lateinit var listPicturesRecyclerView: RecyclerView
    /**
     * Holds the same list instance that is passed to the adapter, so changes here show in the grid
     * after notifyDataSetChanged.
     */
    val listPicture: MutableList<Picture> = mutableListOf()
    lateinit var adapter: PicturesManagerAdapter
    lateinit var noDataTextView: TextView
    private lateinit var buttonItemAdd: FloatingActionButton
    private lateinit var buttonItemDelete: FloatingActionButton
    /**
     * Set in onCreate and read by the load, copy and delete code, which all need the folder path.
     */
    lateinit var pathMainDirectoryPictures: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pictures_manager_activity)

        setTitle(R.string.picture_manager)

        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true) //show back button
        }

        someActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this
        )

        listPicturesRecyclerView = findViewById(R.id.list)
        adapter =
            PicturesManagerAdapter(ctx, listPicture, this)
        listPicturesRecyclerView.adapter = adapter

        // Uses five columns when OrientationManager.isLandscape720p returns true, otherwise two.
        listPicturesRecyclerView.layoutManager = GridLayoutManager(
            ctx, if (OrientationManager.isLandscape720p(ctx)) 5 else 2,
            RecyclerView.VERTICAL, false
        )

        buttonItemAdd = findViewById(R.id.btnItemAdd)
        buttonItemAdd.setOnClickListener { openSelectPictureIntent() }

        buttonItemDelete = findViewById(R.id.button_item_delete)
        buttonItemDelete.setOnClickListener { onClickDeleteItem() }

        noDataTextView = findViewById(R.id.no_data)

        // create main folder
        pathMainDirectoryPictures = "${getExternalFilesDir(null)!!.path}/presentation_images"
        // mkdir leaves an existing folder as it is, so files saved in earlier sessions are kept
        // and then loaded below.
        File(pathMainDirectoryPictures).apply {
            mkdir()
            pathMainDirectoryPictures = path
        }

        // Must run after the adapter and noDataTextView are set, because it updates both.
        getPicturesFromFolder()
    }

    private fun openSelectPictureIntent() {
        val intent = Intent()
        intent.type = "image/*"
        // With multiple selection allowed, the picker may return several items in clipData instead
        // of a single Uri in data, and onActivityResult handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        someActivityResultLauncher.launch(
            Intent.createChooser(
                intent,
                "Select Picture"
            )
        )
    }

    private fun onClickDeleteItem() {
        object : ConfirmDialog(
            R.string.accept,
            R.string.back,
            resources.getString(R.string.picture_manager),
            resources.getString(R.string.confirm_delete),
            this@PicturesManagerActivity
        ) {
            override fun onValid() {
                // Each selected file is deleted from disk first, then the same entries are removed
                // from the list the grid shows.
                val listPictureSelected = adapter.getListPictureSelected()
                listPictureSelected.forEach { picture ->
                    File(picture.data).delete()
                }
                listPicture.removeAll(listPictureSelected)

                // When nothing is left, the empty message replaces the grid.
                if (listPicture.size == 0) {
                    noDataTextView.visibility = View.VISIBLE
                    listPicturesRecyclerView.visibility = View.GONE
                }
                // Clearing the selection brings back the add button and hides the delete button.
                pictureSelected(false)
                adapter.clearListPictureSelected()
                adapter.notifyDataSetChanged()
            }

            override fun onCancel() {}
        }.show()
    }

    /**
     * A cancelled picker gives no data, and only a log line is written.
     */
    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        if (data == null) {
            Log.e(TAG, "Not Data")
        } else {
            // Several pictures were picked. Each Uri is copied in turn, and any copy that returns
            // an empty path is skipped.
            if (data.clipData != null) {
                Log.e(TAG, "ClipData : ${data.clipData}")
                val count: Int = data.clipData!!.itemCount
                val progressDialog =
                    ProgressDialog(this@PicturesManagerActivity, resources.getString(R.string.please_wait))
                progressDialog.show()
                // The copy blocks on Glide and on file writes, so it runs on a plain thread while
                // the progress dialog is shown.
                Thread {
                    val newPictures = mutableListOf<Picture>()
                    for (i in 0 until count) {
                        val imageUri: Uri = data.clipData!!.getItemAt(i).uri
                        val pathFile = copyFileInInternalStorage(imageUri)
                        if (pathFile.isNotEmpty()) {
                            newPictures.add(Picture(pathFile))
                        }
                    }
                    // listPicture and the views belong to the UI thread, so new entries are added
                    // only in here.
                    ctx.runOnUiThread {
                        listPicture.addAll(newPictures)
                        noDataTextView.visibility = View.GONE
                        listPicturesRecyclerView.visibility = View.VISIBLE
                        progressDialog.hide()
                        adapter.notifyDataSetChanged()
                    }
                }.start()
            } else {
                // Single-picture case. Same flow as above, but with one Uri.
                if (data.data != null) {
                    Log.e(TAG, data.data.toString())
                    val progressDialog =
                        ProgressDialog(this@PicturesManagerActivity, resources.getString(R.string.please_wait))
                    progressDialog.show()
                    Thread {
                        val imageUri: Uri = data.data!!
                        val pathFile = copyFileInInternalStorage(imageUri)
                        ctx.runOnUiThread {
                            // An empty path means the copy failed or the folder was full. The
                            // views are still switched to the grid.
                            if (pathFile.isNotEmpty()) {
                                listPicture.add(Picture(pathFile))
                            }
                            noDataTextView.visibility = View.GONE
                            listPicturesRecyclerView.visibility = View.VISIBLE
                            progressDialog.dismiss()
                            adapter.notifyDataSetChanged()
                        }
                    }.start()
                }
            }
        }
    }

    private fun getPicturesFromFolder() {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added.
        val files = File("${pathMainDirectoryPictures}").listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                listPicture.add(Picture(file.absolutePath))
            }
            noDataTextView.visibility = View.GONE
            listPicturesRecyclerView.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns the absolute path of the saved JPEG, or an empty string when the name already
     * exists, the folder holds 20 or more files, or any step throws. Callers treat an empty string
     * as "not added".
     */
    private fun copyFileInInternalStorage(imageUri: Uri): String {
        try {
            // submit().get() blocks until Glide has decoded the image at the 1920 by 1080 target
            // size. It is called only from the worker threads in onActivityResult.
            val resizedBitmap: Bitmap = Glide
                .with(this)
                .asBitmap()
                .apply(RequestOptions().override(1920, 1080))
                .load(imageUri)
                .submit()
                .get()

            // The name is "Image_", six random characters and ".jpg", for example
            // Image_A3K9Q1.jpg.
            var newFileName = "Image_" + generator() + ".jpg"
            var fileForSave = File("${pathMainDirectoryPictures}/${newFileName}")
            // If the random name already exists, nothing is written and the method falls through
            // to return an empty string.
            if(!fileForSave.exists()){
                // at most 20 pictures are kept in the folder
                if(File("${pathMainDirectoryPictures}").listFiles()!!.size>=20){
                    return ""
                }
                // The file is created before the bytes are written. If the write then fails, the
                // exception is caught below.
                fileForSave.createNewFile()

                // JPEG at quality 100 is encoded fully in memory, then written in a single call.
                val byteArrayOutputStream = ByteArrayOutputStream()
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()

                val fos = FileOutputStream(fileForSave)
                fos.write(byteArray)
                fos.flush()
                fos.close()
                // The bitmap is recycled only after its bytes are saved and is not used after this
                // point.
                resizedBitmap.recycle()
                return fileForSave.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Toast needs the UI thread, and this method runs on a worker thread.
            ctx.runOnUiThread {
                Toast.makeText(ctx, "Un problème est survenu", Toast.LENGTH_LONG).show()
            }
        }
        return ""
    }

    //allows you to create a menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_delete_all, menu)
        return true
    }

    //allows you to make action in menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.menu_delete_all) {
            // Confirming deletes the whole folder with its contents and recreates it empty, so
            // later copies still have somewhere to write.
            object : ConfirmDialog(
                R.string.accept,
                R.string.back,
                resources.getString(R.string.picture_manager),
                resources.getString(R.string.confirm_delete),
                this@PicturesManagerActivity
            ) {
                override fun onValid() {
                    File(pathMainDirectoryPictures).apply {
                        deleteRecursively()
                        mkdir()
                    }
                    listPicture.clear()
                    // Resets the buttons and the adapter's selection, because none of the cleared
                    // pictures exist any more.
                    pictureSelected(false)
                    adapter.clearListPictureSelected()
                    adapter.notifyDataSetChanged()
                    noDataTextView.visibility = View.VISIBLE
                    listPicturesRecyclerView.visibility = View.GONE
                }

                override fun onCancel() {}
            }.show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    /**
     * The adapter reports whether any picture is selected. The delete button shows only while at
     * least one is, and the add button shows otherwise.
     */
    override fun pictureSelected(somePictureSelected: Boolean) {
        if (somePictureSelected) {
            buttonItemDelete.visibility = View.VISIBLE
            buttonItemAdd.visibility = View.GONE
        } else {
            buttonItemDelete.visibility = View.GONE
            buttonItemAdd.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a six-character code. For each character, a coin flip picks between a letter drawn by
     * rnd.nextInt(25) and a digit drawn by rnd.nextInt(10).
     */
    private fun generator(): String {
        val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val digits = "0123456789"
        val code = StringBuilder()
        val rnd = Random()
        for (i in 0 until 6) {
            if (rnd.nextInt(2) == 1) {
                code.append(letters[rnd.nextInt(25)])
            } else {
                code.append(digits[rnd.nextInt(10)])
            }
        }
        return code.toString()
    }
}
