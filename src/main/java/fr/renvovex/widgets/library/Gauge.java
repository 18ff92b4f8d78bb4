package fr.renvovex.widgets.library;

import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.model.GaugeLevel;
import fr.renvovex.widgets.model.UnitType;
import fr.renvovex.widgets.shared.Widget;
import fr.renvovex.widgets.shared.WidgetOption;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * <div id=en>A gauge widget displaying a quantity and its corresponding capacity level.<br>
 * You will pass it a {@link GaugeLevel}, to which you will just provide the values in terms of inventory. A type of ruler as well as a type of units can
 * be applied.<br>
 * </div> <div id=fr>Un widget de type jauge (conteneur).<br>
 * Vous lui passez un objet de type {@link GaugeLevel} sur lequel changer les valeurs, Un type de règle, et un type d'unité peut être appliqué.<br>
 * </div>
 */
public class Gauge extends Widget
{
	/**
	 * Gauge pane takes 80% of the container height and the quantity label the remaining 20%.
	 */
	final float RATIO_GAUGE = 0.80f;
	final float RATIO_QTY = 0.20f;
	/**
	 * With EXTRA_INFO the gauge takes 70% of the root width and is shifted right by 30%, leaving
	 * that strip to the ruler.
	 */
	final float RATIO_RULER_GAUGE = 0.70f;
	final float RATIO_RULER = 0.30f;
	/**
	 * Without EXTRA_INFO the gauge takes 40% of the width, shifted right by 60%.
	 */
	final float RATIO_RULER_GAUGE_SMALL = 0.40f;
	final float RATIO_RULER_SMALL = 0.60f;

	private GaugeLevel level;
	private Units units;
	private RulerY rulerY;
	private Label currentFillingLevel, currentQtyLabel;
	private UnitType type = UnitType.RECTANGLE_WITH_RADIUS;

	private String id;
	/**
	 * step stays 0 unless set; only a value above 0 is passed on to Units.
	 */
	private int rulerGraduations = 10, step = 0;

	/**
	 * <div id=en>Create a Gauge object without level data.<br>
	 * This instance will have the option UNITS by default.<br>
	 * </div> <div id=fr>Créer un objet Gauge sans données de niveau.<br>
	 * Par défaut, cette instance utilise l'option UNITE.<br>
	 * </div>
	 */
	public Gauge()
	{
		super("gauge");
		// UNITS is on by default, so build() creates Units unless the option set is later changed.
		withOption(WidgetOption.UNITS);
	}

	/**
	 * <div id=en>Set the GaugeLevel object summarizing inventory data<br>
	 * </div> <div id=fr>Définir l'objet GaugeLevel avec les données d'état<br>
	 * </div>
	 * 
	 * @param level
	 *            <div id=en>The object gauge level.</div> <div id=fr>L'objet contenant les informations de niveau.</div>
	 * @return <div id=en>A Gauge object</div> <div id=fr>Un objet de type Gauge</div>
	 */
	public Gauge withLevel(GaugeLevel level)
	{
		this.level = level;
		return this;
	}

	/**
	 * <div id=en>To set the ruler graduations<br> </div> <div id=fr>Définir les graduations
	 * de la règle<br> </div>
	 * 
	 * @param rulerGraduations
	 *            <div id=en>Number of graduation</div> <div id=fr>Le nombre de graduation à utiliser.</div>
	 * @return <div id=en>A Gauge object</div> <div id=fr>Un objet de type Gauge</div>
	 */
	public Gauge withRulerGraduation(int rulerGraduations)
	{
		this.rulerGraduations = rulerGraduations;
		return this;
	}

	/**
	 * <div id=en>Define the unit type<br> </div> <div id=fr>Définir le type d'unité.<br> </div>
	 * 
	 * @param type
	 *            <div id=en>The {@link UnitType} of the units</div> <div id=fr>Le {@link UnitType} des unités.</div>
	 * @return <div id=en>A Gauge object</div> <div id=fr>Un objet de type Gauge</div>
	 */
	public Gauge withUnitType(UnitType type)
	{
		this.type = type;
		return this;
	}
	
	/**
	 * <div id=en>Define the 'unit' element step<br></div>
	 * <div id=fr>Defini le step des éléments 'units'<br></div>
	 * 
	 * @param step
	 *            <div id=en>The step of the units, only applied when greater than 0</div> <div id=fr>Le step des unités, appliqué uniquement s'il
	 *            est supérieur à 0.</div>
	 * @return <div id=en>A Gauge object</div> <div id=fr>Un objet de type Gauge</div>
	 */
	public Gauge withUnitStep(int step)
	{
		this.step = step;
		return this;
	}

	/**
	 * <div id=en>If you want to assign an ID to the widget<br> </div> <div id=fr>Si vous voulez assigner un ID à ce widget</div>
	 * 
	 * @param id
	 *            <div id=en>A string describing a unique id for the widget</div> <div id=fr>Une chaîne de caractère unique pour le widget.</div>
	 * @return <div id=en>A Gauge object</div> <div id=fr>Un objet de type Gauge</div>
	 */
	public Gauge withId(String id)
	{
		this.id = id;
		return this;
	}

	/**
	 * <div id=en>To update the inventory of an existing Widget object<br> </div> <div id=fr>Mettre à jour l'état de l'inventaire d'un
	 * objet Widget existant</div>
	 * 
	 * @param qty
	 *            <div id=en>The new current quantity</div> <div id=fr>La nouvelle quantité courante.</div>
	 */
	public void updateLevel(int qty) throws WidgetException
	{
		// With no level set, updates are ignored entirely, including the units.
		if (level != null)
		{
			level.updateCurrentLevel(qty);
			// Restyling recomputes the colour from the new level; an invalid level makes
			// getDynamicCss reset it to defaults.
			getFxWidget().setStyle(getDynamicCss());

			if (currentQtyLabel != null)
				currentQtyLabel.setText(level.getCurrentElementCount() + "");

			if (hasOption(WidgetOption.EXTRA_INFO) && currentFillingLevel != null)
				currentFillingLevel.setText(level.getFillingLevelInPct() + "%");

			if (hasOption(WidgetOption.UNITS) && units != null)
				units.updateLevel(qty);
		}
	}

	/**
	 * <div id=en>Get GaugeLevel object<br> </div> <div id=fr>Retourner l'objet GaugeLevel<br> </div>
	 * 
	 * @return <div id=en>The object gauge level</div> <div id=fr>L'objet GaugeLevel</div>
	 */
	public GaugeLevel getLevel()
	{
		return level;
	}

	private String getDynamicCss()
	{
		final StringBuilder style = new StringBuilder();

		style.append("-fx-background-radius: " + getProperties().getProperty("RADIUS") + ";");
		style.append("-fx-border-radius: " + getProperties().getProperty("RADIUS") + ";");

		if (this.level != null)
		{
			try
			{
				if (hasOption(WidgetOption.GRADIENT_BACKGROUND))
					style.append("-fx-background-color: " + level.getCssGradient() + ";");
				else
					style.append("-fx-background-color: " + level.getCssLvlColor() + ";");
			}
			catch (WidgetException e)
			{
				e.handle();

				// Replaces the level's bounds with the DEFAULT_* properties and retries; if those
				// defaults also fail, the recursion does not end.
				level.withMaxCapacity(Integer.parseInt(getProperties().getProperty("DEFAULT_MAX_CAPACITY")))
						.withBaseLevel(Integer.parseInt(getProperties().getProperty("DEFAULT_BASE_LEVEL")))
						.withEmptyLevel(Integer.parseInt(getProperties().getProperty("DEFAULT_EMPTY_LEVEL")))
						.withFullLevel(Integer.parseInt(getProperties().getProperty("DEFAULT_FULL_LEVEL")));

				// Returns the retried style directly, since the partly built local style is
				// dropped.
				return getDynamicCss();
			}
		}
		else
		{
			// Without a level the background is a fixed translucent black.
			style.append("-fx-background-color: rgba(0, 0, 0, 0.25);");
		}

		return style.toString();
	}

	private Region createGauge()
	{
		final VBox vBox = new VBox();

		vBox.setMinSize(Double.parseDouble(getProperties().getProperty("MIN_WIDTH")), Double.parseDouble(getProperties().getProperty("MIN_HEIGHT")));
		vBox.getStyleClass().add("widget-container");

		final Pane gaugePane = new Pane();

		gaugePane.prefWidthProperty().bind(vBox.widthProperty());
		gaugePane.prefHeightProperty().bind(vBox.heightProperty().multiply(RATIO_GAUGE));

		gaugePane.getStyleClass().add("gauge-object");
		gaugePane.setStyle(getDynamicCss());

		// Units fill the whole gauge pane, and the filling-level label below is added after them
		// so it draws on top.
		if (hasOption(WidgetOption.UNITS))
		{
			units = new Units(this, type);

			if (step > 0)
				units.withValue(step);
			
			final Region addComp = units.build();

			addComp.prefWidthProperty().bind(gaugePane.widthProperty());
			addComp.prefHeightProperty().bind(gaugePane.heightProperty());

			gaugePane.getChildren().add(addComp);
		}

		if (hasOption(WidgetOption.EXTRA_INFO))
		{
			// Requires a level when EXTRA_INFO is set; a null level throws here.
			currentFillingLevel = new Label(level.getFillingLevelInPct() + "%");

			currentFillingLevel.prefWidthProperty().bind(gaugePane.widthProperty());
			currentFillingLevel.prefHeightProperty().bind(gaugePane.heightProperty());
			currentFillingLevel.setAlignment(Pos.CENTER);
			currentFillingLevel.getStyleClass().add("filling-level");

			gaugePane.getChildren().add(currentFillingLevel);
		}

		currentQtyLabel = new Label("0");

		currentQtyLabel.prefWidthProperty().bind(vBox.widthProperty());
		currentQtyLabel.prefHeightProperty().bind(vBox.heightProperty().multiply(RATIO_QTY));
		currentQtyLabel.setAlignment(Pos.CENTER);

		currentQtyLabel.getStyleClass().add("gauge-label");

		if (level != null)
			currentQtyLabel.setText(level.getCurrentElementCount() + "");

		// Only the gauge pane becomes the fxWidget, so updateLevel restyles the pane rather than
		// the container.
		vBox.getChildren().addAll(new Node[] { gaugePane, currentQtyLabel });

		setFxWidget(gaugePane);

		return vBox;
	}

	@Override
	public Region build()
	{
		setRootNode(new Pane());

		getRootNode().getStyleClass().add("gauge-root");

		final Region gauge;

		if (hasOption(WidgetOption.RULER_Y))
		{
			gauge = createGauge();

			// The ruler keeps its 30% share with EXTRA_INFO but takes 60% without it, matching the
			// gauge offsets below.
			if (hasOption(WidgetOption.EXTRA_INFO))
				rulerY = new RulerY(rulerGraduations, RATIO_GAUGE, RATIO_RULER);
			else
				rulerY = new RulerY(rulerGraduations, RATIO_GAUGE, RATIO_RULER_SMALL);

			// Ruler runs from 0 to the level's max capacity, so a level must be set before build()
			// with RULER_Y.
			rulerY.withStartingValue(0).withEndingValue(level.getMaxCapacity()).withLabel(true);

			final Region rulerRender = rulerY.build();

			rulerRender.prefWidthProperty().bind(getRootNode().widthProperty());
			rulerRender.prefHeightProperty().bind(getRootNode().heightProperty().multiply(RATIO_GAUGE));

			if (hasOption(WidgetOption.EXTRA_INFO))
			{
				gauge.prefWidthProperty().bind(getRootNode().widthProperty().multiply(RATIO_RULER_GAUGE));
				gauge.translateXProperty().bind(getRootNode().widthProperty().multiply(RATIO_RULER));
			}
			else
			{
				gauge.prefWidthProperty().bind(getRootNode().widthProperty().multiply(RATIO_RULER_GAUGE_SMALL));
				gauge.translateXProperty().bind(getRootNode().widthProperty().multiply(RATIO_RULER_SMALL));
			}

			// The gauge takes the full root height, while the ruler takes 80% of it, matching the
			// gauge pane's share.
			gauge.prefHeightProperty().bind(getRootNode().heightProperty());

			((Pane) getRootNode()).getChildren().addAll(new Node[] { gauge, rulerRender });
		}
		else
		{
			gauge = createGauge();

			gauge.prefWidthProperty().bind(getRootNode().widthProperty());
			gauge.prefHeightProperty().bind(getRootNode().heightProperty());

			((Pane) getRootNode()).getChildren().add(gauge);
		}

		// Listeners null-check rulerY and units because only one of the two options may be set.
		if (hasOption(WidgetOption.RULER_Y) || hasOption(WidgetOption.UNITS))
		{
			getRootNode().widthProperty().addListener((obs, oldVal, newVal) -> {
				if (rulerY != null)
					rulerY.updateX(newVal);
			});

			// Units follow the gauge's own width, not the root's, because the gauge is narrower
			// when a ruler is shown.
			gauge.widthProperty().addListener((obs, oldVal, newVal) -> {
				if (units != null)
					units.updateX(newVal);
			});

			getRootNode().heightProperty().addListener((obs, oldVal, newVal) -> {
				if (rulerY != null)
					rulerY.updateY(newVal);
				if (units != null)
					units.updateY(newVal);
			});
		}

		return getRootNode();
	}

	@Override
	public Widget withAllOptions()
	{
		withOption(WidgetOption.RULER_Y).withOption(WidgetOption.EXTRA_INFO).withOption(WidgetOption.GRADIENT_BACKGROUND)
				.withOption(WidgetOption.UNITS);

		return this;
	}

	@Override
	protected void updateAfterResizing()
	{
		// Assumes build() has run; before it rulerY and units are null.
		if (hasOption(WidgetOption.RULER_Y))
			rulerY.updateAfterResizing();

		if (hasOption(WidgetOption.UNITS))
			units.updateAfterResizing();
	}

	/**
	 * Picks one of four property-defined width ratios from the EXTRA_INFO and RULER_Y options.
	 */
	@Override
	protected float getWidthBindingRatio()
	{
		if (hasOption(WidgetOption.EXTRA_INFO))
		{
			// Large width with EXTRA_INFO, with or without ruler
			if (hasOption(WidgetOption.RULER_Y))
				return Float.parseFloat(getProperties().getProperty("MAX_LARGE_WIDTH_RULER"));
			else
				return Float.parseFloat(getProperties().getProperty("MAX_LARGE_WIDTH"));
		}
		else
		{
			// Small width without EXTRA_INFO, with or without ruler
			if (hasOption(WidgetOption.RULER_Y))
				return Float.parseFloat(getProperties().getProperty("MAX_SMALL_WIDTH_RULER"));
			else
				return Float.parseFloat(getProperties().getProperty("MAX_SMALL_WIDTH"));
		}
	}

	@Override
	protected float getHeightBindingRatio()
	{
		return 1;
	}

	/**
	 * <div id=en>Getter for the id parameter<br> </div> <div id=fr>Valeur de retour de l'id<br> </div>
	 * 
	 * @return <div id=en>An string object</div> <div id=fr>Retourner une chaîne de caractères</div>
	 */
	public String getId()
	{
		return id;
	}

	public float getGaugeHeightRatio()
	{
		return RATIO_GAUGE;
	}
	
	/**
	 * Returns the 0.70 ratio used with EXTRA_INFO even when the 0.40 small layout is in use.
	 */
	public float getGaugeWidthRatio()
	{
		return RATIO_RULER_GAUGE;
	}
}
