package com.lorrivan.simple;

import com.lorrivan.cursable.PlikiTekstowe;
import com.lorrivan.cursable.ProjectInfo;
import com.lorrivan.cursable.ScreenInfo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <basscript>
 * <g>/logo.png</g>
 * <b>background.png</b>
 * <tb>true</tb>
 * <f>true</f>
 * <c>3</c>
 * <k>255,255,255</k>
 * <d>/logo</d>
 * </basscript>
 */




public class Splash extends Canvas implements Runnable, ScreenInfo
{
	//obrazki
	public Image logo =null;
	public Image background =null;
	/** true jesliobrazek tla ma byc rysowany obok sieibe */
	public boolean tiled =false;
	/** czas wyswietlania w ms */
	public int splashDelay = 5000;
	/** czy przyciśnięto jakies klawisze */
	public boolean keyPressed = false;
	/** czy run() juz przeszedl dalej; potem paint wraca do poprzedniego ekranu */
	public boolean done = false;
	
	/** do powrotu po zakonczeniu */
	public ScreenInfo parent =null;
	
	public Display display = null;
	
	public String params[];
	
	public String nextPath =null;
	
	/** kolor tla o ile nie jest ustawiony będzie biały */
	public int bgRed=255;
	public int bgGreen=255;
	public int bgBlue=255;
	
	/** czy czekać na nacisniecie klawisza */
	public boolean waitForKey = false;
	
	/** zmienna tymczasowa */
	public String tmp=null;
	
	public ProjectInfo projectInfo =null;
	

	public final boolean search(String slowo)
	{
		return false;
	}

	public final void back()
	{
		display.setCurrent(this);		
	}
	

	
	public final void load(Display ds, 
	          String[] params, 
	          ProjectInfo projectInfo,
	          ScreenInfo parent
	          )
	{

		this.projectInfo =projectInfo;
		display =ds;
		this.parent =parent;
		this.params = params;
		
		//obrazek glowny
		tmp = PlikiTekstowe.zwrocPole(params,"g") ;		
		logo = loadImage(tmp);
		
		//obrazek tla
		tmp = PlikiTekstowe.zwrocPole(params,"b") ;		
		background = loadImage(tmp);
		//czy tiled
		tmp = PlikiTekstowe.zwrocPole(params,"tb") ;		
		// Only the exact lowercase "true" sets the flag; anything else leaves it false.
		if ( (tmp != null) && (tmp.compareTo("true") == 0) ) tiled =true;
		
		//czy waitforkey
		tmp = PlikiTekstowe.zwrocPole(params,"f") ;
		if ( (tmp != null) && (tmp.compareTo("true") == 0) ) waitForKey =true;
		
		//kolor tla
		loadColor();
		
		//czas wyswietlania
		tmp = PlikiTekstowe.zwrocPole(params,"c") ;
		if (tmp != null)
		{
			splashDelay = Integer.parseInt(tmp);
			// The "c" value is in seconds; e.g. 3 becomes 3000 ms.
			splashDelay*=1000;
		}
		
		readPath();
		
		//startuje watek
		new Thread(this).start();

		ds.setCurrent(this);
		this.repaint();
	}
	
	private void loadColor()
	{
		try{
			
			String tmpColor = PlikiTekstowe.zwrocPole(params,"k");
			if (tmpColor != null)
			{				
				// Channels parsed before a failing one keep their new value; the rest stay at
				// their previous value, white by default.
				bgRed = Integer.parseInt(PlikiTekstowe.zwrocFragment(tmpColor,0));

				bgGreen = Integer.parseInt(PlikiTekstowe.zwrocFragment(tmpColor,1));
				
				bgBlue = Integer.parseInt(PlikiTekstowe.zwrocFragment(tmpColor,2));
			}
			
			
						
		}catch(Exception ex)
		{
			
		}
		
		
		
	}
	
	/**
	 * Any load failure gives null, and paint skips null images.
	 */
	private static Image loadImage(String path)
	{
  	  try {
        return Image.createImage(path);
  	  } catch (Exception e) 
        {  return null;
  	  }
	}
	
	 public final void paint(Graphics g) {
		 
		
	
		 //rysuje tlo
		 g.setColor(bgRed, bgGreen, bgBlue);
		 g.fillRect(
				 0, 
				 0, 
				 getWidth(), 
				 getHeight()
				 );

		  
		  //rysuje bg
		  if (background != null)
		  {
			  if (tiled== false)
			  {
				  g.drawImage(background,
				           	getWidth()/2,
				           	getHeight()/2,
				           	Graphics.HCENTER| Graphics.VCENTER
				           );
			  }
			  else
			  {//jesli tiled			  
				  // One extra tile per axis covers the leftover strip when the screen size is not
				  // a multiple of the image size; e.g. a 176-pixel width with 50-pixel tiles gives
				  // 4 columns, reaching 200.
				  int xTiles = getWidth()/background.getWidth() +1;
				  int yTiles = getHeight()/background.getHeight() +1;
				  for (int i=0; i< xTiles; i++)
					  for (int j=0; j< yTiles; j++)
							  g.drawImage(
									  background,
									  i*background.getWidth(),
									  j*background.getHeight(),
									  Graphics.TOP |Graphics.LEFT
									  );					 
			  }				  
		  }
		
		 //rysuje glowny
		  if (logo != null)
		  {
			  g.drawImage(logo,
					  getWidth()/2,
					  getHeight()/2,
					  Graphics.HCENTER| Graphics.VCENTER
					  );
		  }
		  
		 
		  //TODO: dopisac jakies reaktywne obsluge powrotu do menu
		  
		  if (done)	proceed();
		  
		 
	 }
		 
		 private void proceed()
		 {
			 // A parent takes precedence over projectInfo.closeApplication().
			 if (parent != null)
			 {
				 parent.back();
				return;
			 }
			 
			

			 projectInfo.closeApplication();
		 }	 
	 
	
	public final void keyPressed(int keyCode)
    {
		// Only sets the flag that run() polls.
		this.keyPressed =true;
    }

	 
	 private void readPath()
	 {
		 String pathParam = PlikiTekstowe.zwrocPole(params,"d") ;	
		 
		 if (pathParam != null)
		 {
			 this.nextPath = PlikiTekstowe.zwrocFragment(pathParam, 0);
		 }
	 }
	 
	public final void run()
	{
		long startTime;
		
		//czeka na czas albo do wcisniecia klawisza
		startTime = System.currentTimeMillis();
		
		long bieg;
		if (! waitForKey)
		{
			// The check runs every 500 ms, so the splash can last up to about half a second beyond
			// splashDelay; a key press ends it at the next check.
			do{
				try
				{
					Thread.sleep(500);
				}
				catch(InterruptedException ie){}
				
				bieg = System.currentTimeMillis();			
			}
			while( (startTime+splashDelay > bieg) & !keyPressed);
		}
		
		//w innym wypadku oczekuje na nacisniecie klawisza
		if (waitForKey)
		{
			// In this mode only a key press ends the wait; splashDelay is not consulted.
			do{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException ie){}
				
				
			}
			while(!keyPressed);			
		
		}
		

		// A "d" parameter sends the path to projectInfo instead of returning through proceed().
		if (nextPath != null) 
		{
			projectInfo.nextScreen(nextPath, this);
		}
		else{
			proceed();
		}
		
		this.logo = null;
		done = true;
		
		this.background = null;
		System.gc();
	}
	
}
